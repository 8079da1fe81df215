/* Stand-in for the IDE host: values that tell listeners when they change, usable as delegates. */
package com.intellij.openapi.observable.properties

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

interface ObservableProperty<T> : ReadOnlyProperty<Any?, T> {
  fun get(): T

  fun afterChange(listener: (T) -> Unit)

  fun afterChange(parentDisposable: Disposable?, listener: (T) -> Unit)

  override fun getValue(thisRef: Any?, property: KProperty<*>): T = get()
}

interface ObservableMutableProperty<T> : ObservableProperty<T>, ReadWriteProperty<Any?, T> {
  fun set(value: T)

  override fun getValue(thisRef: Any?, property: KProperty<*>): T = get()

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)
}

/** A property whose value is kept in an atomic reference; listeners hear every change. */
open class AtomicProperty<T>(initial: T) : ObservableMutableProperty<T> {
  private val value = AtomicReference(initial)
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  override fun get(): T = value.get()

  override fun set(value: T) {
    val old = this.value.getAndSet(value)
    if (old != value) fire(value)
  }

  fun updateAndGet(update: (T) -> T): T {
    val result = value.updateAndGet(update)
    fire(result)
    return result
  }

  fun compareAndSet(expect: T, update: T): Boolean {
    val changed = value.compareAndSet(expect, update)
    if (changed && expect != update) fire(update)
    return changed
  }

  protected fun fire(value: T) = listeners.forEach { it(value) }

  override fun afterChange(listener: (T) -> Unit) {
    listeners += listener
  }

  override fun afterChange(parentDisposable: Disposable?, listener: (T) -> Unit) {
    listeners += listener
    if (parentDisposable != null) Disposer.register(parentDisposable) { listeners -= listener }
  }

  override fun toString(): String = "AtomicProperty(${get()})"
}

/** A boolean property with set/reset. */
class AtomicBooleanProperty(initial: Boolean) : AtomicProperty<Boolean>(initial) {
  fun set() = set(true)

  fun reset() = set(false)
}
