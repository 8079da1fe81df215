/*
 * Drives deletion from the Kubernetes service view, either of whole contexts or of individual
 * cluster resources. canDeleteElement enables the action when a project exists and the selection
 * holds a context contributor, or when there is an API model and at least one item carries a
 * resource. deleteElement follows one of two paths after a confirmation dialog: selected contexts
 * are removed through the API provider, or resources are paired with their mappers and deleted in
 * a scheduled background task. The companion's data provider hands out a fresh instance only for
 * the delete-provider key.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.ide.DeleteProvider
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.KubernetesContextServiceViewContributor
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import kotlin.jvm.JvmField

class KubernetesDeleteResourceProvider : DeleteProvider {

  override fun canDeleteElement(dataContext: DataContext): Boolean {
    dataContext.project ?: return false
    val selectedItems = dataContext.selectedItems
    // Contexts are checked first and need no API model, so a selection containing one is deletable
    // even where resource deletion would not be.
    if (selectedItems.any { it is KubernetesContextServiceViewContributor }) {
      return true // delete contexts
    }
    // A selection whose items have no resource (e.g. folder nodes) yields false even with an API
    // model present.
    return dataContext.getApiModel() != null
           && selectedItems.any { it.resource != null }

  }

  override fun deleteElement(dataContext: DataContext) {
    val project = dataContext.project!!
    val selectedItems = dataContext.selectedItems
    val contextItems = selectedItems
      .filterIsInstance<KubernetesContextServiceViewContributor>()
    // When contexts and resources are selected together, only the contexts are handled; the return
    // below also skips resources if the dialog is cancelled.
    if (contextItems.isNotEmpty()) {
      val contexts = contextItems.map { it.apiModel.currentContextObject }
      if (askDialog(project, contexts.joinToString { it.name })) {
        val apiProvider = KubernetesApiProvider.getInstance(project)
        apiProvider.removeContexts(contexts)
      }
      return
    }
    // The mapper is assumed non-null whenever a resource is present, and the same resource
    // selected twice collapses to one map entry.
    val resourcesToMappers = selectedItems
      .mapNotNull { item ->
        item.resource?.let { resource -> resource to (item.mapper!! as KubernetesResourceMapper<KubernetesObject, *>) }
      }.toMap()
    val displayableNames = resourcesToMappers.entries.joinToString { (resource, mapper) -> mapper.getResourceDisplayableName(resource) }
    if (askDialog(project, displayableNames)) {
      // The API model is read again after the dialog; the non-null assertion relies on it still
      // matching what canDeleteElement saw.
      val apiModel = dataContext.getApiModel()!!
      deleteResources(apiModel, resourcesToMappers)
    }
  }

  private fun deleteResources(apiModel: KubernetesApiModel, resourcesToMappers: Map<KubernetesObject, KubernetesResourceMapper<KubernetesObject, *>>) {
    KubernetesResourceService.getInstance(apiModel.project)
      .schedule(KubernetesBundle.message("KubectlExecutor.delete.progressTitle")) {
        // Each delete call's returned text is collected; the first exception stops the loop, so
        // later resources are not deleted.
        val messages = mutableListOf<String>()
        var e: Throwable? = null
        try {
          resourcesToMappers.forEach { (resource, mapper) ->
            apiModel.getResource(mapper.entity as KubernetesEntity<KubernetesObject, KubernetesListObject>)
              .delete(resource)
              .let(messages::add)
          }
        } catch (t: Throwable) {
          e = t
        } finally {
          // Reporting and refresh run when any deletion succeeded, even if a later one failed:
          // with three resources where the second throws, one message is shown, the model
          // refreshes, then the error is rethrown.
          if (messages.isNotEmpty()) {
            KubernetesNotificationManager.getInstance(apiModel.project)
              .reportMessage(messages.joinToString("\n"))
            apiModel.refresh()
          }
          // Rethrowing after reporting lets the failure reach the scheduler without losing the
          // partial-success notification.
          e?.let { throw it }
        }
      }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // Update checks run on a background thread.
    return ActionUpdateThread.BGT
  }

  /**
   * Returns true only on confirmation; text is the comma-joined list of names shown in the
   * message.
   */
  private fun askDialog(project: Project, text: String): Boolean {
    return MessageDialogBuilder
      .okCancel(KubernetesBundle.message("action.Kubernetes.DeleteResource.confirmation.title"),
                KubernetesBundle.message("action.Kubernetes.DeleteResource.confirmation.message", text))
      .yesText(KubernetesBundle.message("action.Kubernetes.DeleteResource.confirmation.yes"))
      .ask(project)
  }

  companion object {

    @JvmField
    val dataProvider = DataProvider {
      // Answers null for every other data key.
      if (PlatformDataKeys.DELETE_ELEMENT_PROVIDER.`is`(it)) KubernetesDeleteResourceProvider() else null
    }
  }
}
