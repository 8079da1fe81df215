/* Stand-in for the IDE host: a group of usage-statistics events; registering gives the event objects. */
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.EventId3

class EventLogGroup(val id: String, val version: Int, val description: String? = null) {
  fun registerEvent(eventId: String, description: String? = null): EventId = EventId(eventId, this)

  fun <T> registerEvent(eventId: String, field1: EventField<T>, description: String? = null): EventId1<T> = EventId1(eventId, field1, this)

  fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>, description: String? = null): EventId2<T1, T2> =
    EventId2(eventId, field1, field2, this)

  fun <T1, T2, T3> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>, field3: EventField<T3>, description: String? = null): EventId3<T1, T2, T3> =
    EventId3(eventId, field1, field2, field3, this)

  override fun toString(): String = "EventLogGroup($id, $version)"
}

/** The data of one statistics event: plain key/value pairs. */
class FeatureUsageData {
  private val data = LinkedHashMap<String, Any>()

  fun addData(key: String, value: String): FeatureUsageData = apply { data[key] = value }
  fun addData(key: String, value: Int): FeatureUsageData = apply { data[key] = value }
  fun addData(key: String, value: Long): FeatureUsageData = apply { data[key] = value }
  fun addData(key: String, value: Boolean): FeatureUsageData = apply { data[key] = value }
  fun addData(key: String, value: Double): FeatureUsageData = apply { data[key] = value }
  fun addVersionByString(version: String?): FeatureUsageData = apply { data["version"] = version ?: "unknown" }
  fun build(): Map<String, Any> = data

  override fun equals(other: Any?): Boolean = other is FeatureUsageData && other.data == data
  override fun hashCode(): Int = data.hashCode()
  override fun toString(): String = data.toString()
}

/** The host's statistics back end, here a plain event log: each event logged and each metric collected, in order,
 *  with its group, version and fields. Nothing is sent anywhere. */
object StatisticsEventLog {
  class Entry(val group: String, val version: Int, val eventId: String, val data: Map<String, Any?>) {
    override fun toString(): String = "$group v$version\t$eventId\t$data"
  }

  val entries: MutableList<Entry> = java.util.concurrent.CopyOnWriteArrayList()

  fun record(group: EventLogGroup?, eventId: String, data: Map<String, Any?>) {
    entries += Entry(group?.id ?: "", group?.version ?: 0, eventId, data)
  }
}
