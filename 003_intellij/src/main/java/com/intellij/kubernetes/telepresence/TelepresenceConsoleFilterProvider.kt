package com.intellij.kubernetes.telepresence

import com.intellij.execution.filters.PatternBasedFileHyperlinkRawDataFinder
import com.intellij.execution.filters.PatternHyperlinkFormat
import com.intellij.execution.filters.PatternHyperlinkPart
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.SystemProperties

import java.util.regex.Pattern

fun telepresenceFilePathFinder() :PatternBasedFileHyperlinkRawDataFinder {
  // Captures the first double-quoted path that starts with the user home directory; the home path
  // is regex-escaped so separators or dots in it match literally, and the lazy match stops at the
  // next quote.
  val urlExtractPattern = Pattern.compile("^.*\"(${StringUtil.escapeToRegexp(SystemProperties.getUserHome())}.+?)\".*$")
  return PatternBasedFileHyperlinkRawDataFinder(
    arrayOf(PatternHyperlinkFormat(urlExtractPattern, false, false, PatternHyperlinkPart.PATH)))
}

/**
 * Read from the manager on each access rather than cached.
 */
val telepresenceNotificationGroup: NotificationGroup
  get() = NotificationGroupManager.getInstance().getNotificationGroup("Telepresence.General")
