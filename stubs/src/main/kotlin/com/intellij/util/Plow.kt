/* Stand-in for the IDE host: a lazy stream of values that are pushed to a processor; stops when the
   processor answers false. */
package com.intellij.util

import com.intellij.openapi.progress.ProgressManager

class Plow<T> private constructor(private val producer: (Processor<T>) -> Boolean) {
  fun processWith(processor: Processor<in T>): Boolean = producer(Processor { processor.process(it) })

  fun <R> map(f: (T) -> R): Plow<R> = Plow { p -> processWith { p.process(f(it)) } }

  fun <R : Any> mapNotNull(f: (T) -> R?): Plow<R> = Plow { p -> processWith { value -> f(value)?.let { p.process(it) } ?: true } }

  fun filter(f: (T) -> Boolean): Plow<T> = Plow { p -> processWith { if (f(it)) p.process(it) else true } }

  fun <R> flatMap(f: (T) -> Plow<R>): Plow<R> = Plow { p -> processWith { f(it).processWith(p) } }

  fun <R> flatMapSeq(f: (T) -> Sequence<R>): Plow<R> = Plow { p -> processWith { value -> f(value).all { p.process(it) } } }

  fun distinct(): Plow<T> = Plow { p -> val seen = HashSet<T>(); processWith { if (seen.add(it)) p.process(it) else true } }

  fun limit(n: Int): Plow<T> = Plow { p ->
    var left = n
    if (left <= 0) true else processWith { left--; p.process(it) && left > 0 }
  }

  fun cancellable(): Plow<T> = Plow { p -> processWith { ProgressManager.checkCanceled(); p.process(it) } }

  fun toList(): List<T> = ArrayList<T>().also { list -> processWith { list.add(it); true } }

  fun toSet(): Set<T> = LinkedHashSet<T>().also { set -> processWith { set.add(it); true } }

  fun findAny(): T? {
    var found: T? = null
    processWith { found = it; false }
    return found
  }

  fun find(f: (T) -> Boolean): T? = filter(f).findAny()

  fun asSequence(): Sequence<T> = toList().asSequence()

  companion object {
    @JvmStatic fun <T> of(producer: (Processor<T>) -> Boolean): Plow<T> = Plow(producer)
    @JvmStatic fun <T> ofIterable(iterable: Iterable<T>): Plow<T> = Plow { p -> iterable.all { p.process(it) } }
    @JvmStatic fun <T> empty(): Plow<T> = Plow { true }
  }
}
