/* Stand-in for the IDE host: Kotlin collection helpers. */
package com.intellij.util.containers

fun <T> MutableCollection<T>.addIfNotNull(element: T?) {
  if (element != null) add(element)
}

/** The first item and the rest; fails on an empty list. */
fun <T> List<T>.headTail(): Pair<T, List<T>> = first() to subList(1, size)

/** The first item and the rest, or null for an empty list. */
fun <T> List<T>.headTailOrNull(): Pair<T, List<T>>? = if (isEmpty()) null else headTail()

fun <T> Collection<T>.toArray(array: Array<T>): Array<T> {
  @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "UNCHECKED_CAST")
  return (this as java.util.Collection<T>).toArray(array) as Array<T>
}
