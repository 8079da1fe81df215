/* Stand-in for the IDE host: a settings bean whose properties are declared by delegates. */
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * This stub defines no equals, so two states are equal only when they are the same object; the
 * platform's BaseState compares their stored properties.
 */
abstract class BaseState {
  @Transient
  private var modifications = 0L

  val modificationCount: Long get() = modifications

  fun incrementModificationCount() { modifications++ }

  fun resetModificationCount() { modifications = 0 }

  protected fun string(defaultValue: String? = null): ReadWriteProperty<BaseState, String?> = property(defaultValue)

  protected fun <T> property(defaultValue: T): ReadWriteProperty<BaseState, T> = object : ReadWriteProperty<BaseState, T> {
    private var value = defaultValue
    override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value
    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      if (this.value != value) {
        this.value = value
        thisRef.incrementModificationCount()
      }
    }
  }

  protected fun <T> list(): ReadWriteProperty<BaseState, MutableList<T>> = property(mutableListOf())

  protected fun <K, V> map(): ReadWriteProperty<BaseState, MutableMap<K, V>> = property(mutableMapOf())

  protected fun <T : Enum<*>> enum(defaultValue: T): ReadWriteProperty<BaseState, T> = property(defaultValue)
}
