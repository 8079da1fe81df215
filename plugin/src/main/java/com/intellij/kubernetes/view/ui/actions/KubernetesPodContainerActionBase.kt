/*
 * Defines per-container pod actions and the popup group that lists them. The group caches its
 * child actions keyed by the selected pod's spec and rebuilds them only when that spec changes. It
 * creates one action per init container and per container through createAction. Each action shows
 * the subclass text when the pod has a single container and no init containers; otherwise it shows
 * the container's name.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.KubernetesPodServiceViewDescriptor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.util.containers.toArray

import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1PodSpec

import java.util.function.Supplier

import javax.swing.Icon

abstract class KubernetesPodContainerActionBase(protected val container: V1Container,
                                                private val isPerformParentGroup: Boolean) : KubernetesPodActionBase() {

  protected abstract fun getText(): Supplier<String>
  protected abstract fun getDescription(): Supplier<String>
  protected abstract fun getIcon(): Icon

  override fun doUpdate(apiModel: KubernetesApiModel, event: AnActionEvent, resource: V1Pod) {
    super.doUpdate(apiModel, event, resource)
    val presentation: Presentation = event.presentation
    if (!presentation.isVisible) {
      return
    }
    // Example: a pod with containers app and sidecar gets two actions labelled app and sidecar.
    presentation.setText(if (isPerformParentGroup) getText() else Supplier { container.name })
    presentation.setDescription(getDescription())
    presentation.icon = getIcon()
  }

  abstract class SmartPopupActionGroup : KubernetesSmartPopupActionGroup() {

    private var podSpec: V1PodSpec? = null
    private val actions: MutableList<AnAction> = mutableListOf()

    final override fun getChildren(e: AnActionEvent?): Array<AnAction> {
      val descriptor = e?.let { it.selectedPodItem }
      val resource = descriptor?.resource
      val podSpec = resource?.spec
      // Specs are compared with equals. When no pod is selected the spec is null, so the list is
      // cleared or stays empty and an empty array is returned.
      if (this.podSpec != podSpec) {
        this.podSpec = podSpec
        actions.clear()
        podSpec?.let {
          // descriptor is non-null here because the non-null spec was read from it.
          actions.addAll(createActions(it, descriptor!!))
        }
      }
      return actions.toArray(AnAction.EMPTY_ARRAY)
    }

    protected abstract fun createAction(descriptor: KubernetesPodServiceViewDescriptor, container: V1Container, isPerformParentGroup: Boolean): KubernetesPodContainerActionBase

    private fun createActions(podSpec: V1PodSpec, descriptor: KubernetesPodServiceViewDescriptor): List<AnAction> {
      val initContainers = podSpec.initContainers
      val containers = podSpec.containers
      // a lone container without init containers is handled by the parent group itself
      val isPerformParentGroup = initContainers.isNullOrEmpty() && containers.size == 1
      val result = mutableListOf<AnAction>()
      // Init containers come first, sorted by name and followed by a separator; regular containers
      // come after them in the same list, also sorted by name.
      initContainers?.let {
        it.sortedBy { container -> container.name }
        .mapTo(result) { container -> createAction(descriptor, container, isPerformParentGroup) }
        result.add(Separator())
      }
      return containers.sortedBy { it.name }
        .mapTo(result) { createAction(descriptor, it, isPerformParentGroup) }
    }
  }

}
