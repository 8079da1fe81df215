/*
 * Declares one shared balloon notification group and a helper that shows a model-loading error as
 * an error balloon in a given project.
 */
@file:JvmName("NotificationsKt")

package com.intellij.kubernetes.ui

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project

val KubernetesNotificationGroup: NotificationGroup =
    NotificationGroup.balloonGroup("Kubernetes Notifications")

/**
 * The caller's message becomes the balloon content. The title and subtitle come from the bundle.
 */
fun reportModelLoadingError(errorMessage: String, project: Project) {
    KubernetesNotificationGroup
        .createNotification(
            KubernetesBundle.message("KubernetesNotification.title"),
            KubernetesBundle.message("KubernetesNotification.subtitle"),
            errorMessage,
            NotificationType.ERROR
        )
        .notify(project)
}
