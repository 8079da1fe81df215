/*
 * Supplies the refresh action for the Kubernetes service view. update sets the action's
 * visibility, enablement and description from the selected item. actionPerformed either clears the
 * cached resource values behind that item or schedules a refresh of the whole model. Both rely on
 * the file-level helpers: getServices turns the selection into a sequence of cached-value
 * contributors, or null for any other item; getCachedValues maps each contributor to the model's
 * resource value; getPresentableText builds the description. When the selection is watching, the
 * action is hidden and does nothing.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.ready
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.StateFlowValue
import com.intellij.kubernetes.util.WatchStoppedWithException
import com.intellij.kubernetes.view.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.KubernetesContextServiceViewContributor
import com.intellij.kubernetes.view.KubernetesVirtualNodeServiceViewContributor
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

/**
 * Refreshes the resources of the selected service view item, or the whole [KubernetesApiModel].
 */
class KubernetesRefreshModelAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = event.project!!
    val presentation = event.presentation
    val selected = event.dataContext.getData(PlatformDataKeys.SELECTED_ITEM)
    // With no selection the action is hidden; the watching check below can also hide it.
    presentation.isVisible = (selected != null)
    // Enabled only if the model is ready and no selected resource value is being computed manually
    // without a watch; a null service sequence passes, so the whole-model refresh stays enabled.
    presentation.isEnabled = apiModel.ready
        && getServices(selected, project)
      ?.map { service -> getCachedValues(apiModel, service) }
      .let { it == null || it.none { cached -> !cached.isWatching && cached.manualUpdater.computing }  }
    // An item that is already watching hides the action.
    if (isWatching(event)) {
      presentation.isVisible = false
      return
    }
    val text = getPresentableText(selected, project)
    // Items without presentable text keep the default description and icon.
    if (text == null) {
      return
    }
    else {
      presentation.description = KubernetesBundle.messagePointer("action.Kubernetes.RefreshModel.custom.description", text)
      presentation.icon = AllIcons.Actions.Refresh
    }
  }

  /**
   * Decided by the kind of the selected item: a context counts as watching while its model is
   * connected, a cached-value contributor reports its own flag, and any other item never counts as
   * watching.
   */
  private fun isWatching(e: AnActionEvent): Boolean =
    when (e.dataContext.getData(PlatformDataKeys.SELECTED_ITEM)) {
      is KubernetesContextServiceViewContributor -> {
        val apiModel = getApiModel(e)
        apiModel?.isConnected ?: false
      }
      is KubernetesVirtualNodeServiceViewContributor -> {
        val contributor = e.dataContext.getData(PlatformDataKeys.SELECTED_ITEM) as KubernetesVirtualNodeServiceViewContributor
        val project = e.project!!
        // watching as long as any of the services has a watch that did not stop with an exception
        contributor
          .getServices(project)
          .any {
            // A watch that has not stopped, or stopped without an exception, counts as watching; a
            // node with no services yields false.
            val watchStopped = it.resourceListValue.watchStoppedReasonFlow.value
            watchStopped !is WatchStoppedWithException
          }
      }
      is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *> ->
        (e.dataContext.getData(PlatformDataKeys.SELECTED_ITEM) as KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>)
          .isWatching
      else -> {
        false
      }
    }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "refresh-model")
    // Notifications are reset before the watching check, so they are cleared even when nothing is
    // refreshed.
    KubernetesNotificationManager.getInstance(project).reset()
    if (isWatching(event)) {
      return
    }

    val contributor = event.dataContext.getData(PlatformDataKeys.SELECTED_ITEM)!!
    // forEach returns Unit, so the elvis branch runs only when getServices returns null; a
    // selection that is neither contributor kind therefore refreshes the whole model.
    getServices(contributor, project)
      ?.map { service -> getCachedValues(apiModel, service) }
      ?.forEach { cachedValue -> cachedValue.clear() }
    ?: apiModel.scheduleRefresh()
  }
}

/**
 * Null marks an item that maps to no specific resources, and callers treat it as the whole model.
 */
private fun getServices(item: Any?, project: Project): Sequence<KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>>? =
  when (item) {
    is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *> -> sequenceOf(item)
    is KubernetesVirtualNodeServiceViewContributor -> item.getServices(project).asSequence()
    else -> null
  }

private fun <T : KubernetesObject, L : KubernetesListObject> getCachedValues(
  apiModel: KubernetesApiModel,
  contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>
): StateFlowValue<T, L> {
  // The contributor's mapper entity is the key for looking up its resource value in the model.
  return apiModel.getResource(contributor.mapper.entity)
}

/**
 * A cached-value contributor shows its kinds inside code tags; a virtual node shows its view
 * descriptor id decapitalized, so an id "Workloads" becomes "workloads", and the id must be
 * non-null.
 */
private fun getPresentableText(item: Any?, project: Project): String? =
  when (item) {
    is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *> -> "<code>${item.mapper.entity.displayableKinds}</code>"
    is KubernetesVirtualNodeServiceViewContributor -> StringUtil.decapitalize(item.getViewDescriptor(project).id!!)
    else -> null
  }
