/*
 * Asks the user to confirm, then leaves the Telepresence interception on the selected resource in
 * the background. It reports the outcome through the project's notifications and then reloads the
 * interception list. Both `resource` and `disposable` must be assigned before the action can be
 * shown. `update` hides the action until they are, and `actionPerformed` reads both.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.kubernetesLaunch
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.kubernetes.view.ui.actions.KubernetesModelBasedDumbAwareAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.OkCancelDialogBuilder
import com.intellij.openapi.util.CheckedDisposable
import io.kubernetes.client.common.KubernetesObject
import java.util.concurrent.CancellationException

class TelepresenceLeaveInterceptionAction : KubernetesModelBasedDumbAwareAction() {

  // selected resource that has telepresence attached to
  internal var resource: TelepresenceObject? = null

  // scope in which the leave request is launched
  internal var disposable: CheckedDisposable? = null

  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    // `actionPerformed` later asserts `disposable` is non-null, so the action is offered only when
    // both fields are set.
    event.presentation.setEnabledAndVisible(resource != null && disposable != null)
  }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    // A missing resource or intercept name turns the action into a silent no-op, before any
    // logging or dialog.
    val resource = resource ?: return
    val interceptName = resource.interceptName ?: return

    val project = event.project!!
    // The usage event is logged before the confirmation, so cancelled attempts are counted as
    // well.
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(apiModel.project, "telepresence-leave")

    val dialogBuilder = createConfirmationDialog(interceptName)
    val answer = dialogBuilder.ask(project)
    if (!answer) return

    val disposable = this.disposable!!
    // The request runs in a coroutine bound to this disposable's lifetime.
    kubernetesLaunch(disposable, "Leaving telepresence interception") {
      val notificationManager = KubernetesNotificationManager.getInstance(project)
      // Clears earlier notifications so only this request's outcome is shown.
      notificationManager.reset()
      try {
        val telepresenceModel = apiModel.telepresenceModel
        val message = telepresenceModel.interceptions.delete(resource)
        // A blank reply from the delete produces no notification.
        if (message.isNotBlank()) {
          notificationManager.reportMessage(message)
        }
        telepresenceModel.refreshInterceptionsList()
      } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops normally instead of being reported as a
        // request error.
        throw e
      } catch (t: Throwable) {
        notificationManager.reportRequestError(t)
      }
    }
  }

  private fun createConfirmationDialog(interceptName: String): OkCancelDialogBuilder =
    MessageDialogBuilder.okCancel(KubernetesBundle.message("action.Telepresence.LeaveInterception.dialog.title"),
                                  KubernetesBundle.message("action.Telepresence.LeaveInterception.dialog.message", interceptName))
      .yesText(KubernetesBundle.message("action.Telepresence.LeaveInterception.dialog.yes"))
}
