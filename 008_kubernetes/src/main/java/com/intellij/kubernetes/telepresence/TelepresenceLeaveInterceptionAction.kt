/*
 * Lets the user leave a Telepresence interception from the Kubernetes view after confirming it.
 * update shows the action only when the event carries an interception with a name, and
 * actionPerformed relies on that check. actionPerformed records a usage event, asks an OK/Cancel
 * question and hands the model and the interception to a project-level service. The service runs
 * the deletion in its own coroutine scope, shows any non-blank text that the deletion returns as a
 * warning, refreshes the interception list and logs failures other than cancellation.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.actions.KubernetesModelBasedDumbAwareAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.OkCancelDialogBuilder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

private val LOG = logger<TelepresenceLeaveInterceptionAction>()

class TelepresenceLeaveInterceptionAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val presentation = event.presentation
    val telepresenceInterception = getTelepresenceInterception(event)
    // Enabled and visible state both depend on a non-null interceptName, which is what lets
    // actionPerformed use the !! assertions below.
    presentation.setEnabledAndVisible(telepresenceInterception?.interceptName != null)
  }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = event.project!!
    val interception = getTelepresenceInterception(event)!!
    val interceptionName = interception.interceptName!!
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(project, "telepresence-leave")
    val dialogBuilder = createConfirmationDialog(interceptionName)
    // Choosing Cancel ends the action before the usage of the service, so nothing is deleted.
    if (!dialogBuilder.ask(project)) return
    project.service<LeaveInterceptionService>().delete(apiModel.telepresenceModel, interception)
  }

  // The message text embeds the intercept name, and the OK button gets its own bundle label.
  private fun createConfirmationDialog(interceptName: String): OkCancelDialogBuilder {
    val title = KubernetesBundle.message("action.Telepresence.LeaveInterception.dialog.title")
    val message = KubernetesBundle.message("action.Telepresence.LeaveInterception.dialog.message", interceptName)
    return MessageDialogBuilder.okCancel(title, message)
      .yesText(KubernetesBundle.message("action.Telepresence.LeaveInterception.dialog.yes"))
  }
  // The service is per project, and its injected scope, not the action event, owns the deletion
  // job.
  @Service(Service.Level.PROJECT)
  class LeaveInterceptionService(private val project: Project, private val coroutineScope: CoroutineScope) {
    fun delete(telepresenceModel: TelepresenceModel, resource: TelepresenceObject): Deferred<Unit> {
      val exceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
          LOG.error(exception)
        }
      }
      // The Deferred is returned so callers may await the job; actionPerformed does not use it.
      return coroutineScope.async(exceptionHandler) {
        val message = telepresenceModel.delete(resource)
        // Blank output means there is nothing to report; any other text is shown as a warning
        // notification rather than treated as a failure.
        if (message.isNotBlank()) {
          getTelepresenceNotificationGroup()
            .createNotification(
              KubernetesBundle.message("TelepresenceNotificationGroup.title"),
              message,
              NotificationType.WARNING
            )
            .notify(project)
        }
        // The list is refreshed after the delete call returns, whether or not a warning was shown.
        telepresenceModel.refreshInterceptionsList()
      }.also { deferred ->
        deferred.invokeOnCompletion { cause ->
          if (cause != null && cause !is CancellationException) LOG.error(cause)
        }
      }
    }
  }
}
