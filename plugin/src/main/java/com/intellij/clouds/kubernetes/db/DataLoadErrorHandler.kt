/*
 * Reports a failed coroutine data load to the user as a coroutine exception handler registered
 * under the given key. Each exception gives a notification on the owning panel's configurable and
 * is also passed to the project's Kubernetes notification manager as a request error.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class DataLoadErrorHandler(key: CoroutineExceptionHandler.Key, private val owner: KubernetesPortForwardingPanel):AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // The message is the load-error prefix followed by the exception's message, or by a fallback
    // text when that message is null.
    owner.configurable.showErrorNotification(KubernetesBundle.message("Kubernetes.db.data.load.error") + (exception.message
                                                                                               ?: KubernetesBundle.message(
                                                                                                 "Kubernetes.db.no.error.message")),
                                             KubernetesBundle.message("Kubernetes.db.kubernetes.key"))
    KubernetesNotificationManager.getInstance(owner.project).reportRequestError(exception)

  }
}
