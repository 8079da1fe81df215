/*
 * Opens a namespace popup for a cluster model. showPopup first fetches the known namespaces under
 * a blocking modal progress and notes whether that fetch succeeded. It then rebuilds the
 * NamespacesGroup children from the model's known namespaces and opens the group. update is
 * forwarded to the same group instance, so both paths share it. The action's own perform path
 * applies the chosen namespace through scheduleSetNamespace.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.platform.ide.progress.runWithModalProgressBlocking

class KubernetesNamespacesAction : KubernetesModelBasedDumbAwareAction() {

  private val actionGroup = NamespacesGroup()

  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    actionGroup.update(event)
  }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "namespaces")
    showPopup(apiModel, event, true) { model, namespace ->
      model.scheduleSetNamespace(namespace)
    }
  }

  fun showPopup(apiModel: KubernetesApiModel,
                event: AnActionEvent,
                showAllNamespace: Boolean,
                afterSelectCallback: (KubernetesApiModel, String) -> Unit
  ) {
    val project = apiModel.project
    // fromCluster is true only when the fetch completed; a cancel or a reported error gives false,
    // yet the popup still opens with whatever namespaces the model already holds.
    val fromCluster = try {
      runWithModalProgressBlocking (project, KubernetesBundle.message("action.Kubernetes.Namespaces.progressTitle")) {
        apiModel.asyncKnownNamespaces().await()
      }
      true
    } catch (e: ProcessCanceledException) {
      false
    } catch (e: Exception) {
      KubernetesNotificationManager.getInstance(project).reportRequestError(e)
      false
    }
    actionGroup.updateChildren(apiModel.getKnownNamespaces(), fromCluster, showAllNamespace, afterSelectCallback)
    actionGroup.actionPerformed(event)
  }
}
