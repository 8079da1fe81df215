/*
 * Orders map entries by value, largest first, by swapping the arguments to compareValues.
 */
package com.intellij.kubernetes.inlays

import kotlin.comparisons.compareValues

internal class DeploymentPresentationValueComparator<T> : Comparator<Any?> {

  // order by value, descending
  override fun compare(a: Any?, b: Any?): Int {
    val (a, b) = a as Map.Entry<*, *> to b as Map.Entry<*, *>
    // With values 5 and 2, compareValues(2, 5) is negative, so 5 sorts first; null values sort
    // last.
    return compareValues(b.value as Comparable<*>, a.value as Comparable<*>)
  }
}
