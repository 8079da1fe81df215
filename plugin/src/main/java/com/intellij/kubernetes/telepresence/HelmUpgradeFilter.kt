/*
 * Links "telepresence helm upgrade" in lines containing "use 'telepresence helm upgrade'".
 * Clicking posts a warning naming the current context and namespace, with an action that removes
 * the notification once used and starts the traffic manager installation.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType

/**
 * The marker is given explicitly because the default would need "please run ..." wording.
 */
internal class HelmUpgradeFilter : CommandFilter("telepresence helm upgrade", "use 'telepresence helm upgrade'", true) {
    override fun invoke(apiModel: KubernetesApiModel) {
        telepresenceNotificationGroup.createNotification(
            KubernetesBundle.message("Telepresence.upgrade.traffic.manager.title"),
            KubernetesBundle.message("Telepresence.upgrade.traffic.manager.prompt", apiModel.currentContext, apiModel.getNamespace()),
            NotificationType.WARNING)
            .addAction(NotificationAction.createSimpleExpiring(KubernetesBundle.message("Telepresence.upgrade.traffic.manager.title")) {
                // True here is the only difference from the install filter's call.
                apiModel.telepresenceModel.launchTrafficManagerInstallation(true)
            })
            .notify(apiModel.project)
    }
}
