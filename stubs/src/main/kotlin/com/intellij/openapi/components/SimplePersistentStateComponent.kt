/* Stand-in for the IDE host: a persistent component that keeps one BaseState. */
package com.intellij.openapi.components

abstract class SimplePersistentStateComponent<T : BaseState>(initialState: T) : PersistentStateComponent<T> {
  @Volatile
  private var current: T = initialState

  override fun getState(): T = current

  override fun loadState(state: T) {
    current = state
  }
}
