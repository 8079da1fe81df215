/* Stand-in for the IDE host: two-way bindings between Swing components and observable properties. */
@file:JvmName("BindUtil")
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import javax.swing.JComboBox
import javax.swing.JToggleButton
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/** The check box shows the property's value and writes its own changes back. */
fun <T : JToggleButton> T.bind(property: ObservableMutableProperty<Boolean>): T {
  isSelected = property.get()
  property.afterChange { if (isSelected != it) isSelected = it }
  addItemListener { if (property.get() != isSelected) property.set(isSelected) }
  return this
}

/** The text component shows the property's value and writes its own changes back. */
fun <T : JTextComponent> T.bind(property: ObservableMutableProperty<String>): T {
  text = property.get()
  property.afterChange { if (text != it) text = it }
  document.addDocumentListener(object : DocumentListener {
    override fun insertUpdate(e: DocumentEvent) = update()
    override fun removeUpdate(e: DocumentEvent) = update()
    override fun changedUpdate(e: DocumentEvent) = update()
    private fun update() {
      if (property.get() != text) property.set(text)
    }
  })
  return this
}

/** The combo box selects the property's value and writes its own selection back. */
@JvmName("bindComboBox")
fun <T, C : JComboBox<T>> C.bind(property: ObservableMutableProperty<T>): C {
  selectedItem = property.get()
  property.afterChange { if (selectedItem != it) selectedItem = it }
  addItemListener {
    @Suppress("UNCHECKED_CAST")
    val item = selectedItem as T
    if (property.get() != item) property.set(item)
  }
  return this
}
