/*
 * Reports failed Kubernetes operations to the user of one project through notifications and the
 * log. Errors reach reportRequestError either directly or through exceptionHandler installed in
 * coroutines. A shared notified flag lets only the first error through until reset is called.
 * reportMessage shows plain messages and has no such limit.
 */
package com.intellij.kubernetes.view.notification

import com.intellij.kubernetes.api.KubernetesKubeConfigParsingException
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.kubernetesNotificationGroup
import com.intellij.kubernetes.util.messageOrClass
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler

@Service(Service.Level.PROJECT)
class KubernetesNotificationManager(private val project: Project) {

  /**
   * True once an error has been shown, and cleared only by reset.
   */
  private val notified = AtomicBoolean()
  /**
   * Putting this in a coroutine context sends uncaught exceptions from that coroutine to
   * reportRequestError.
   */
  val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
    reportRequestError(throwable)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): KubernetesNotificationManager {
      return project.service()
    }

    @JvmStatic
    suspend fun getInstanceAsync(project: Project): KubernetesNotificationManager {
      return project.serviceAsync<KubernetesNotificationManager>()
    }
  }

  fun reset() {
    notified.set(false)
  }

  fun reportRequestError(throwable: Throwable) {
    // The atomic compare-and-set lets exactly one of any concurrent callers pass, so a burst of
    // failures gives one log entry and one notification. The other callers return here until
    // reset.
    if (!notified.compareAndSet(false, true)) return
    val message = "Unable to perform operation ${throwable.messageOrClass}"
    // programming errors are logged as errors, everything else as warnings
    when (throwable) {
      is Error,
      is ClassCastException,
      is NullPointerException,
      is KubernetesKubeConfigParsingException -> thisLogger().error(message, throwable)
      else -> thisLogger().warnWithDebug(message, throwable)
    }
    // The notification shows the failure message under the error title and offers the notification
    // customization action.
    kubernetesNotificationGroup
      .createNotification(
        KubernetesBundle.message("KubernetesNotificationManager.requestError.title"),
        throwable.messageOrClass,
        NotificationType.ERROR
      )
      .addAction(ActionManager.getInstance().getAction("Kubernetes.CustomizeNotifications"))
      .notify(project)
  }

  @Suppress("unused")
  fun reportWarning(message: String) = reportMessage(message, NotificationType.WARNING)

  /**
   * Unlike request errors, every call both logs and notifies, and the type defaults to
   * information.
   */
  fun reportMessage(message: String, notificationType: NotificationType = NotificationType.INFORMATION) {
    thisLogger().warn("Unable to perform operation $message")
    kubernetesNotificationGroup
      .createNotification(
        KubernetesBundle.message("KubernetesNotificationManager.message.title"),
        message,
        notificationType
      )
      .notify(project)
  }
}
