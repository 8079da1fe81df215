/*
 * Duration limits for fetching logs: a one-minute follow period, a 360-day request cap in seconds,
 * and ten times that cap for concluding logs are empty.
 */
package com.intellij.kubernetes.logs

import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.minutes

internal val DEFAULT_LOG_FOLLOW_TIME_PERIOD = 1.minutes

internal val MAX_REQUEST_RANGE_SECONDS = (360.days).inWholeSeconds

internal val REQUEST_RANGE_SECONDS_TO_CONCLUDE_LOGS_ARE_EMPTY = 10 * (360.days).inWholeSeconds

private const val DEFAULT_LOG_TO_BOUND_CAPACITY_LINES = 500
