/*
 * Lets the user refresh the selected service view node. The getCachedValues extension turns the
 * selection into the API model's cached resources, or returns null when the selection is neither
 * kind of contributor. That null makes actionPerformed schedule a full model refresh. The
 * getPresentableText extension supplies the node name shown in the description.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.ready
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.StateFlowValue
import com.intellij.kubernetes.view.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.KubernetesVirtualNodeServiceViewContributor
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

/**
 * clears the cached values of the selected item, or schedules a refresh of the whole model
 */
class KubernetesRefreshModelAction : KubernetesModelBasedDumbAwareAction() {

  /**
   * A selection with no cached values, which therefore falls back to a full refresh, is enabled
   * whenever the model is ready.
   */
  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = event.project!!
    val presentation = event.presentation
    val selected = getSelectedItem(event)
    presentation.isVisible = selected != null
    presentation.isEnabled = apiModel.ready && !(selected != null && selected.getCachedValues(project, apiModel)?.any { it.manualUpdater.computing } == true)
    selected?.let { it.getPresentableText(project) }?.let { text ->
      presentation.setDescription(KubernetesBundle.messagePointer("action.Kubernetes.RefreshModel.custom.description", text))
    }
  }

  private fun getSelectedItem(event: AnActionEvent): Any? = event.dataContext.getData(PlatformDataKeys.SELECTED_ITEM)

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "refresh-model")
    // Notifications are reset before either kind of refresh.
    KubernetesNotificationManager.getInstance(project).reset()
    // The !! relies on update hiding the action when nothing is selected.
    val selected = getSelectedItem(event)!!
    val cachedResources = selected.getCachedValues(project, apiModel)
    if (cachedResources != null) {
      cachedResources.forEach { it.clear() }
    } else {
      apiModel.scheduleRefresh()
    }
  }
}

private fun Any.getCachedValues(
  project: Project,
  apiModel: KubernetesApiModel
): List<StateFlowValue<*, *>>? {
  // A cached-value contributor yields a list containing just itself. A virtual node contributor
  // yields its services for the project. Anything else gives null.
  val virtualNodeViewContributors =
    (this as? KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>)
      ?.let { contributor -> listOf(this) }
    ?: (this as? KubernetesVirtualNodeServiceViewContributor)?.getServices(project)

  return virtualNodeViewContributors
    ?.asSequence()
    ?.map { contributor -> (contributor as KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>).mapper }
    ?.map { mapper -> mapper.entity }
    ?.map { entity -> apiModel.getResource(entity as KubernetesEntity<KubernetesObject, KubernetesListObject>) }
    ?.toList()
}

private fun Any.getPresentableText(project: Project): String? =
  this.let { contributor ->
    when (contributor) {
      is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *> -> {
        // A cached-value contributor is shown by its entity's kinds, wrapped in code tags.
        val kinds = contributor.mapper.entity.displayableKinds
        "<code>$kinds</code>"
      }
      is KubernetesVirtualNodeServiceViewContributor -> {
        // id!! throws if the descriptor has no id. The id is decapitalized so that it reads
        // naturally inside the description sentence.
        val nodeTitle = contributor.getViewDescriptor(project).id!!
        StringUtil.decapitalize(nodeTitle)
      }
      else -> null
    }
  }
