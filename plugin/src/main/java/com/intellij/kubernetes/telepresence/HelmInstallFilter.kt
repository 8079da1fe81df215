/*
 * Links "telepresence helm install" in lines that contain the default marker "please run
 * 'telepresence helm install'". Clicking posts a warning naming the current context and namespace,
 * with an action that removes the notification once used and starts the traffic manager
 * installation.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType

internal class HelmInstallFilter : CommandFilter("telepresence helm install", autoInvoke = true) {
    override fun invoke(apiModel: KubernetesApiModel) {
        telepresenceNotificationGroup.createNotification(
            KubernetesBundle.message("Telepresence.install.traffic.manager.title"),
            KubernetesBundle.message("Telepresence.install.traffic.manager.prompt", apiModel.currentContext, apiModel.getNamespace()),
            NotificationType.WARNING)
            .addAction(NotificationAction.createSimpleExpiring(KubernetesBundle.message("Telepresence.install.traffic.manager.title")) {
                // Passes false, whereas the upgrade filter passes true to this same call.
                apiModel.telepresenceModel.launchTrafficManagerInstallation(false)
            })
            .notify(apiModel.project)
    }
}
