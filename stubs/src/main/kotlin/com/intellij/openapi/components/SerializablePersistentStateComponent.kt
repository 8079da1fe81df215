/* Stand-in for the IDE host: a persistent component whose state is one immutable value, replaced whole. */
package com.intellij.openapi.components

import java.util.concurrent.atomic.AtomicLong

abstract class SerializablePersistentStateComponent<T : Any>(initialState: T) : PersistentStateComponent<T> {
  @Volatile
  private var current: T = initialState
  private val modificationCount = AtomicLong()

  override fun getState(): T = current

  override fun loadState(state: T) {
    current = state
    modificationCount.incrementAndGet()
  }

  /** Replaces the state with [updateFunction] of it, atomically; gives the new state. */
  protected fun updateState(updateFunction: (currentState: T) -> T): T = synchronized(this) {
    val newState = updateFunction(current)
    current = newState
    modificationCount.incrementAndGet()
    newState
  }
}
