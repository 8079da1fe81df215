/* Stand-in for the IDE host: a lazy value that can be dropped and is computed again on the next read. */
package com.intellij.util.concurrency

class SynchronizedClearableLazy<T>(private val initializer: () -> T) : Lazy<T> {
  private val lock = Any()
  @Volatile private var computed = false
  @Volatile private var current: T? = null

  override val value: T
    get() {
      if (computed) {
        @Suppress("UNCHECKED_CAST") return current as T
      }
      synchronized(lock) {
        if (!computed) {
          current = initializer()
          computed = true
        }
        @Suppress("UNCHECKED_CAST") return current as T
      }
    }

  override fun isInitialized(): Boolean = computed

  /** Forgets the value; gives the value it held, if any. */
  fun drop(): T? = synchronized(lock) {
    val old = if (computed) current else null
    computed = false
    current = null
    old
  }

  override fun toString(): String = if (computed) current.toString() else "<not computed>"
}
