package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.getReady
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.CheckedDisposable
import io.kubernetes.client.common.KubernetesObject
import kotlin.reflect.KClass

abstract class KubernetesResourceActionBase<T : KubernetesObject>(
  private val resourceClass: KClass<T>
) : KubernetesModelBasedDumbAwareAction() {

  final override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val presentation = event.presentation
    val resource = getSelectedItem(event)
      ?.let { selectedItem -> getResource(selectedItem) }

    // isInstance is false for null, so an empty selection or a missing resource hides the action.
    val visible = resourceClass.isInstance(resource)

    presentation.isVisible = visible
    // A visible action is still disabled until the model is ready.
    presentation.isEnabled = visible && getReady(apiModel)

    // doUpdate runs only for a resource of type T, which makes the cast below sound.
    if (!visible) return

    @Suppress("UNCHECKED_CAST") // checked
    doUpdate(apiModel, event, resource as T)
  }

  protected open fun doUpdate(apiModel: KubernetesApiModel, event: AnActionEvent, resource: T) {
  }

  final override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    // Relies on update having shown the action only for a selected resource of type T. The
    // selection is re-read here, so a changed selection could fail the casts.
    val selectedItem = getSelectedItem(event)!!
    @Suppress("UNCHECKED_CAST") // checked before
    val resource = getResource(selectedItem) as T
    val mapper = getMapper(selectedItem) as KubernetesResourceMapper<T, *>

    doPerform(apiModel, event, resource, mapper)
  }

  protected abstract fun doPerform(
    apiModel: KubernetesApiModel,
    event: AnActionEvent,
    resource: T,
    mapper: KubernetesResourceMapper<T, *>
  )

}
