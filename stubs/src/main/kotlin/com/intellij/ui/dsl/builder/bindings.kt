/* Stand-in for the IDE host: the bindings and typed helpers of the Kotlin UI DSL. A binding sets the
   component from the property at once and registers apply / reset / isModified with the panel. */
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ComboBox
import javax.swing.JComboBox
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

/** A property that a binding reads and writes. */
interface MutableProperty<T> {
  fun get(): T
  fun set(value: T)
}

fun <T> MutableProperty(getter: () -> T, setter: (value: T) -> Unit): MutableProperty<T> = object : MutableProperty<T> {
  override fun get(): T = getter()
  override fun set(value: T) = setter(value)
}

fun <T> KMutableProperty0<T>.toMutableProperty(): MutableProperty<T> = MutableProperty({ get() }, { set(it) })

/** Binds the component's value (read with [componentGet], written with [componentSet]) to [property]. */
fun <C : javax.swing.JComponent, V> Cell<C>.bind(componentGet: (C) -> V, componentSet: (C, V) -> Unit, property: MutableProperty<V>): Cell<C> {
  componentSet(component, property.get())
  onApply { property.set(componentGet(component)) }
  onReset { componentSet(component, property.get()) }
  onIsModified { componentGet(component) != property.get() }
  return this
}

fun <T : JTextComponent> Cell<T>.bindText(property: MutableProperty<String>): Cell<T> =
  bind({ it.text }, { c, v -> c.text = v }, property)

fun <T : JTextComponent> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> = bindText(prop.toMutableProperty())

fun <T : JTextComponent> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit): Cell<T> = bindText(MutableProperty(getter, setter))

@Suppress("UNCHECKED_CAST")
fun <T, C : ComboBox<T>> Cell<C>.bindItem(property: MutableProperty<T?>): Cell<C> =
  bind({ it.selectedItem as T? }, { c, v -> c.selectedItem = v }, property)

fun <T, C : ComboBox<T>> Cell<C>.bindItem(prop: KMutableProperty0<T?>): Cell<C> = bindItem(prop.toMutableProperty())

fun <T, C : ComboBox<T>> Cell<C>.bindItem(getter: () -> T?, setter: (T?) -> Unit): Cell<C> = bindItem(MutableProperty(getter, setter))

fun <T : JTextComponent> Cell<T>.text(text: String): Cell<T> {
  component.text = text
  return this
}

@JvmName("textFieldColumns")
fun <T : JTextField> Cell<T>.columns(columns: Int): Cell<T> {
  component.columns = columns
  return this
}

@JvmName("comboBoxColumns")
fun <T : JComboBox<*>> Cell<T>.columns(columns: Int): Cell<T> {
  component.prototypeDisplayValue = null
  val size = component.preferredSize
  component.preferredSize = java.awt.Dimension(columns * 8, size.height)
  return this
}

fun <T : JTextArea> Cell<T>.rows(rows: Int): Cell<T> {
  component.rows = rows
  return this
}

@JvmName("textAreaColumns")
fun <T : JTextArea> Cell<T>.columns(columns: Int): Cell<T> {
  component.columns = columns
  return this
}
