/*
 * Base for a service-view node that has no Kubernetes resource of its own and only groups child
 * contributors. Its single descriptor shows the subclass's presentation and the shared node
 * actions, and hides the content part when service-view content is shown in the editor. Children
 * come from a clearable lazy list. getServices, navigate and isWatching all read that list, so any
 * of them may create the children. Navigation tries each child in list order and stops at the
 * first one that accepts.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.inEditor.showServiceViewContentInEditor
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.actions.createNodeCommonActionsForPopup
import com.intellij.kubernetes.view.ui.actions.createNodeCommonActionsForToolbar
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.SynchronizedClearableLazy
import kotlinx.coroutines.CoroutineScope
import java.util.Objects

internal abstract class KubernetesVirtualNodeServiceViewContributor(
  name: String,
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesServiceViewContributorBase<KubernetesCachedValueBasedServiceViewContributor<*, *, *>>(name, apiModel, parentCoroutineScope),
  KubernetesServiceViewContributorBased<KubernetesCachedValueBasedServiceViewContributor<*, *, *>>,
  KubernetesNavigatableServiceViewContributor<KubernetesCachedValueBasedServiceViewContributor<*, *, *>> {

  protected abstract val presentation: ItemPresentation

  protected abstract val services: SynchronizedClearableLazy<out List<KubernetesCachedValueBasedServiceViewContributor<*, *, *>>>

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = descriptor

  /**
   * A single descriptor object per contributor, returned for every project passed to
   * getViewDescriptor.
   */
  private val descriptor = object : ServiceViewDescriptor {

    override fun getPresentation() =
      this@KubernetesVirtualNodeServiceViewContributor.presentation

    override fun getToolbarActions(): ActionGroup =
      DefaultActionGroup(createNodeCommonActionsForToolbar())

    override fun getPopupActions(): ActionGroup =
      DefaultActionGroup(createNodeCommonActionsForPopup())

    override fun isContentPartVisible() = !showServiceViewContentInEditor
  }

  override fun getServices(project: Project): List<KubernetesCachedValueBasedServiceViewContributor<*, *, *>> =
    services.value

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    // Equality ignores name and children: two nodes match when they are the same class and share
    // an api model.
    val that = other as KubernetesVirtualNodeServiceViewContributor
    return apiModel == that.apiModel
  }

  override fun hashCode(): Int {
    // Including javaClass keeps hashCode consistent with equals, so different subclasses over the
    // same model usually hash apart.
    return Objects.hash(javaClass, apiModel)
  }

  override suspend fun navigate(navigationData: KubernetesResourceNavigationData): Boolean{
    // Notify the service view when the child contributors haven't been created yet
    if (!services.isInitialized()) {
      fireKubernetesServiceChanged(apiModel.project, ServiceEventListener.EventType.SERVICE_STRUCTURE_CHANGED, this)
    }

    // Reading value creates the children if needed. The loop returns on the first child that
    // navigates. For example, with children volumes, claims and classes, a claim target that the
    // claims child accepts never reaches classes.
    services.value.forEach { contributor ->
      val navigated = contributor.navigate(navigationData)
      if (navigated) {
        return true
      }
    }
    return false
  }

  fun isWatching(): Boolean {
    // Reading the list can create the children as a side effect. The result is true as soon as any
    // child reports watching, and false for an empty list.
    return services.value.any { it.isWatching }
  }
}
