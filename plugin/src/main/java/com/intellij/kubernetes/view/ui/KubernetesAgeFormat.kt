package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.i18n.KubernetesBundle
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/**
 * The age of a resource created at [timestamp], in words, the way moment.js tells a relative time:
 * "a few seconds", "5 minutes", "an hour", "3 days", "2 months", "a year". A timestamp ahead of the
 * clock reads "in …".
 */
fun formatAge(timestamp: OffsetDateTime): String = formatAge(timestamp, OffsetDateTime.now())

internal fun formatAge(start: OffsetDateTime, end: OffsetDateTime): String {
  val duration = MomentJSLikeDuration(start, end)
  // The same thresholds as moment.js: each unit is used until the next one reads better.
  val age = when {
    duration.seconds < 45 -> KubernetesBundle.message("KubernetesAge.seconds")
    duration.minutes <= 1 -> KubernetesBundle.message("KubernetesAge.minute")
    duration.minutes < 45 -> KubernetesBundle.message("KubernetesAge.minutes", duration.minutes)
    duration.hours <= 1 -> KubernetesBundle.message("KubernetesAge.hour")
    duration.hours < 22 -> KubernetesBundle.message("KubernetesAge.hours", duration.hours)
    duration.days <= 1 -> KubernetesBundle.message("KubernetesAge.day")
    duration.days < 26 -> KubernetesBundle.message("KubernetesAge.days", duration.days)
    duration.months <= 1 -> KubernetesBundle.message("KubernetesAge.month")
    duration.months < 11 -> KubernetesBundle.message("KubernetesAge.months", duration.months)
    duration.years <= 1 -> KubernetesBundle.message("KubernetesAge.year")
    else -> KubernetesBundle.message("KubernetesAge.years", duration.years)
  }
  return if (duration.negative) KubernetesBundle.message("KubernetesAge.future", age) else age
}

/**
 * The exact [timestamp] in ISO-8601 form with its offset, e.g. `2024-03-01T10:15:30Z`.
 */
fun formatISO(timestamp: OffsetDateTime): String = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(timestamp)
