/*
 * Provides Telepresence helpers: a console path finder that turns quoted paths under the user's
 * home directory into file hyperlinks, and a warning notification that offers to install or
 * upgrade the traffic manager. The notification is posted through the group from
 * getTelepresenceNotificationGroup. Its action passes the same upgrade flag on to the Telepresence
 * model.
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

fun telepresenceFilePathFinder(): PatternBasedFileHyperlinkRawDataFinder {
  // matches quoted file paths located under the user home directory
  val filePathPattern = Pattern.compile("^.*\"(" + StringUtil.escapeToRegexp(SystemProperties.getUserHome()) + ".+?)\".*$")
  // The single capture group is used as the hyperlink path; e.g. with home /home/u, the line `read
  // "/home/u/a.txt" ok` yields /home/u/a.txt, while an unquoted path yields no link.
  return PatternBasedFileHyperlinkRawDataFinder(PatternHyperlinkFormat(filePathPattern, false, false, PatternHyperlinkPart.PATH))
}

fun suggestInstallTrafficManager(apiModel: KubernetesApiModel, upgrade: Boolean) {
  // The upgrade flag chooses between the "upgrade" and "install" message keys for both title and
  // prompt.
  val title = KubernetesBundle.message("Telepresence.${if (upgrade) "upgrade" else "install"}.traffic.manager.title")
  val content = KubernetesBundle.message("Telepresence.${if (upgrade) "upgrade" else "install"}.traffic.manager.prompt", apiModel.currentContext, apiModel.namespace)
  getTelepresenceNotificationGroup().createNotification(title, content, NotificationType.WARNING)
    .addAction(NotificationAction.createSimpleExpiring(title) {
      apiModel.telepresenceModel.launchTrafficManagerInstallation(upgrade)
    })
    .notify(apiModel.project)
}

fun getTelepresenceNotificationGroup(): NotificationGroup {
  return NotificationGroupManager.getInstance().getNotificationGroup("Telepresence.General")
}
