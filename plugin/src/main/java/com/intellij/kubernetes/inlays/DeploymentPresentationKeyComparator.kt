/*
 * Orders map entries with the given comparator first and falls back to comparing their keys, so
 * entries that tie still get a fixed order.
 */
package com.intellij.kubernetes.inlays

import kotlin.comparisons.compareValues

internal class DeploymentPresentationKeyComparator<T>(private val thenBy: Comparator<Any?>) : Comparator<Any?> {

  /**
   * Both arguments must be Map.Entry with Comparable keys; for example, ("b",3) and ("a",3) tie on
   * value, so ("a",3) comes first.
   */
  override fun compare(a: Any?, b: Any?): Int {
    val preceedingComparison = thenBy.compare(a, b)
    return if (preceedingComparison != 0) preceedingComparison
    // order by key when equal value
    else compareValues(
      (a as Map.Entry<*, *>).key as Comparable<*>,
      (b as Map.Entry<*, *>).key as Comparable<*>
    )
  }
}
