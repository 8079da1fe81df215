/* Stand-in for the IDE host: one metric of the usage statistics. */
package com.intellij.internal.statistic.beans

import com.intellij.internal.statistic.eventLog.FeatureUsageData

data class MetricEvent(val eventId: String, val data: FeatureUsageData?)
