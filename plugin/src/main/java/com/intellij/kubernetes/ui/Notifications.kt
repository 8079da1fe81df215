/*
 * Provides the shared Kubernetes notification group and builds error notifications for model
 * loading failures.
 */
package com.intellij.kubernetes.ui

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionManager
import org.jetbrains.annotations.Nls

/**
 * The getter queries the group manager on each access instead of caching the group.
 */
val kubernetesNotificationGroup: NotificationGroup
  get() =
    NotificationGroupManager.getInstance().getNotificationGroup("Kubernetes.General")

fun createModelLoadingErrorNotification(@Nls errorMessage: String): Notification {
  val title = KubernetesBundle.message("KubernetesNotification.title")
  // The attached action is looked up by id on every call and lets the user configure an external
  // schema straight from the error.
  return kubernetesNotificationGroup.createNotification(title, errorMessage, NotificationType.ERROR).setSubtitle(
      KubernetesBundle.message("KubernetesNotification.model.loading.subtitle"))
    .addAction(ActionManager.getInstance().getAction("Kubernetes.ConfigureExternalSchema"))
}
