/* Stand-in for the IDE host: the usage-statistics events. The statistics back end is not rebuilt:
   events are plain objects and logging one records it in the plain event log (StatisticsEventLog). */
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.StatisticsEventLog
import com.intellij.openapi.project.Project

/** A named field of an event, with a value of type T. */
abstract class EventField<T> {
  abstract val name: String
}

abstract class PrimitiveEventField<T> : EventField<T>()

/**
 * Values are stored as given here, whereas the host rounds values of this field before logging
 * them.
 */
class RoundedIntEventField(override val name: String) : PrimitiveEventField<Int>()
class DoubleEventField(override val name: String) : PrimitiveEventField<Double>()
class ClassEventField(override val name: String) : PrimitiveEventField<Class<*>?>()

abstract class StringEventField(override val name: String) : PrimitiveEventField<String?>() {
  class ValidatedByAllowedValues(name: String, val allowedValues: List<String>) : StringEventField(name)
  class ValidatedByRegexp(name: String, val regexpRef: String) : StringEventField(name)
}

object EventFields {
  @JvmStatic fun String(name: String, allowedValues: List<String>): StringEventField = StringEventField.ValidatedByAllowedValues(name, allowedValues)
  @JvmStatic fun RoundedInt(name: String): RoundedIntEventField = RoundedIntEventField(name)
  @JvmStatic fun Double(name: String): DoubleEventField = DoubleEventField(name)
  @JvmStatic fun Class(name: String): ClassEventField = ClassEventField(name)

  @JvmField val Version: StringEventField = StringEventField.ValidatedByRegexp("version", "version")
}

abstract class BaseEventId(val eventId: String, val group: EventLogGroup? = null) {
  /**
   * Values are neither checked against a field's allowed values or regexp nor dropped; they go
   * into StatisticsEventLog exactly as passed.
   */
  protected fun record(vararg fields: Pair<EventField<*>, Any?>) = StatisticsEventLog.record(group, eventId, fields.associate { it.first.name to it.second })
}

class EventId(eventId: String, group: EventLogGroup? = null) : BaseEventId(eventId, group) {
  fun log() = record()
  /**
   * The project is ignored here, so unlike the host no project data is added to the event.
   */
  fun log(project: Project?) = record()
  fun metric(): MetricEvent = MetricEvent(eventId, null)
}

class EventId1<T>(eventId: String, val field1: EventField<T>, group: EventLogGroup? = null) : BaseEventId(eventId, group) {
  fun log(value1: T) = record(field1 to value1)
  fun log(project: Project?, value1: T) = record(field1 to value1)
  /**
   * Each value becomes its toString() text, so an Int or Boolean field ends up as a String in the
   * metric's data.
   */
  fun metric(value1: T): MetricEvent = MetricEvent(eventId, FeatureUsageData().addData(field1.name, value1.toString()))
}

class EventId2<T1, T2>(eventId: String, val field1: EventField<T1>, val field2: EventField<T2>, group: EventLogGroup? = null) : BaseEventId(eventId, group) {
  fun log(value1: T1, value2: T2) = record(field1 to value1, field2 to value2)
  fun log(project: Project?, value1: T1, value2: T2) = record(field1 to value1, field2 to value2)
  fun metric(value1: T1, value2: T2): MetricEvent =
    MetricEvent(eventId, FeatureUsageData().addData(field1.name, value1.toString()).addData(field2.name, value2.toString()))
}

class EventId3<T1, T2, T3>(eventId: String, val field1: EventField<T1>, val field2: EventField<T2>, val field3: EventField<T3>, group: EventLogGroup? = null) : BaseEventId(eventId, group) {
  fun log(value1: T1, value2: T2, value3: T3) = record(field1 to value1, field2 to value2, field3 to value3)
  fun log(project: Project?, value1: T1, value2: T2, value3: T3) = record(field1 to value1, field2 to value2, field3 to value3)
  fun metric(value1: T1, value2: T2, value3: T3): MetricEvent =
    MetricEvent(eventId, FeatureUsageData().addData(field1.name, value1.toString()).addData(field2.name, value2.toString()).addData(field3.name, value3.toString()))
}
