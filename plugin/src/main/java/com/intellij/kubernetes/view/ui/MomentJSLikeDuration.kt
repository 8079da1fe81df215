package com.intellij.kubernetes.view.ui

import java.time.Duration
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.Period

/**
 * Each unit rounds to nearest using the next smaller unit: 89 seconds gives minutes 1, 90 seconds
 * gives 2. Hours round on leftover minutes and days on leftover hours.
 */
internal class MomentJSLikeDuration private constructor(
  private val start: OffsetDateTime,
  private val end: OffsetDateTime,
  originalDuration: Duration
) {

  /**
   * Duration.between is negative when end precedes start. Deriving the sign and the magnitude from
   * this single value keeps them consistent.
   */
  constructor(start: OffsetDateTime, end: OffsetDateTime) : this(start, end, Duration.between(start, end))

  /** @return whether end goes before the start */
  val negative = originalDuration.isNegative

  /** The duration is absolute in any case */
  private val duration = originalDuration.let {
    // Every unit getter reads this absolute value, so the sign is exposed only through negative.
    if (negative) it.negated() else it
  }

  /** @return full elapsed seconds, with no rounding */
  val seconds by lazy { duration.toSeconds() }

  /** @return full elapsed minutes, with no rounding */
  private val fullMinutes by lazy { duration.toMinutes() }

  /** @return [fullMinutes] with "round to nearest" applied by [seconds] */
  val minutes: Long
    get() = fullMinutes + if (seconds % 60 < 30) 0 else 1

  /** @return full elapsed hours, with no rounding */
  private val fullHours by lazy { duration.toHours() }

  /** @return [fullHours] with "round to nearest" applied by [fullMinutes] */
  val hours: Long
    get() = fullHours + if (fullMinutes % 60 < 30) 0 else 1

  /**
   * The absolute start and end dates and the [Period] between them
   * with the precision of [LocalDate]
   */
  private val absoluteStart by lazy { if (negative) end.toLocalDate() else start.toLocalDate() }
  private val absoluteEnd by lazy { if (negative) start.toLocalDate() else end.toLocalDate() }
  /**
   * The dates are ordered so the Period is never negative. Time of day is dropped here, so 23:00
   * to 01:00 the next day counts as one day.
   */
  private val period by lazy { Period.between(absoluteStart, absoluteEnd) }

  /** @return full elapsed days with "round to nearest" applied by [fullHours] */
  val days: Long
    get() = duration.toDays() + if (fullHours % 24 < 12) 0 else 1

  /** @return less than half rounds to the lower number same way as the calendar works*/
  val months: Int
    get() {
      // Example: Jan 10 to Mar 28 gives 2 months and 18 days. Mar 28 to Apr 10 lacks 13 days,
      // which is fewer than 18, so the result is 3.
      val fullAdditionalDays = period.days
      val fullMonths = period.months + period.years * 12
      // less than 2 additional weeks: no rounding up
      if (fullAdditionalDays < 14) return fullMonths
      // start of the next not fully passed month
      val nextFullMonthLacking = absoluteStart.plusMonths(1 + fullMonths.toLong())
      // days missing until the next full month is completed
      val nextFullMonthLackingPeriod = Period.between(absoluteEnd, nextFullMonthLacking)
      // more days are missing than have passed => the partial month is not rounded up
      return if (nextFullMonthLackingPeriod.days > fullAdditionalDays) fullMonths else fullMonths + 1
    }

  /** @return full calendar years, rounded up when at least 6 additional months have passed */
  val years: Int
    get() = period.years + if (period.months < 6) 0 else 1
}
