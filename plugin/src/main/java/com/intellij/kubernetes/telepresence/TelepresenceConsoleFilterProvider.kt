/*
 * Builds Telepresence console and notification helpers: a finder that turns quoted paths under the
 * user's home directory in console output into file links, the notification group for Telepresence
 * messages, and a warning whose expiring action starts traffic manager installation or upgrade.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.filters.PatternBasedFileHyperlinkRawDataFinder
import com.intellij.execution.filters.PatternHyperlinkFormat
import com.intellij.execution.filters.PatternHyperlinkPart
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.SystemProperties

import java.util.regex.Pattern

fun telepresenceFilePathFinder() :PatternBasedFileHyperlinkRawDataFinder {
  // Group 1 begins at the escaped home path and ends at the first following quote, so a line like
  // x "<home>/a.yaml" y yields <home>/a.yaml as the linked path.
  val urlExtractPattern = Pattern.compile("^.*\"(${StringUtil.escapeToRegexp(SystemProperties.getUserHome())}.+?)\".*$")
  return PatternBasedFileHyperlinkRawDataFinder(
    arrayOf(PatternHyperlinkFormat(urlExtractPattern, false, false, PatternHyperlinkPart.PATH)))
}

/**
 * Looked up on every access rather than cached.
 */
val telepresenceNotificationGroup: NotificationGroup
  get() = NotificationGroupManager.getInstance().getNotificationGroup("Telepresence.General")

/**
 * Offers to install the traffic manager into the cluster of [apiModel], or to upgrade it when [upgrade].
 */
fun suggestInstallTrafficManager(apiModel: KubernetesApiModel, upgrade: Boolean) {
  // The upgrade flag picks the key, e.g. true gives Telepresence.upgrade.traffic.manager.title.
  val title = KubernetesBundle.message("Telepresence.${if (upgrade) "upgrade" else "install"}.traffic.manager.title")
  val content = KubernetesBundle.message("Telepresence.${if (upgrade) "upgrade" else "install"}.traffic.manager.prompt", apiModel.currentContext, apiModel.getNamespace())
  telepresenceNotificationGroup.createNotification(title, content, NotificationType.WARNING)
    .addAction(NotificationAction.createSimpleExpiring(title) {
      // Passes the same upgrade flag, so the action matches the notification text.
      apiModel.telepresenceModel.launchTrafficManagerInstallation(upgrade)
    })
    .notify(apiModel.project)
}
