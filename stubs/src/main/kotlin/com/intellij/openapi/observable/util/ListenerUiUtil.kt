/* Stand-in for the IDE host: listening to Swing components with lambdas. */
@file:JvmName("ListenerUiUtil")
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import javax.swing.JComboBox
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/** Calls [listener] with the item that becomes selected. */
fun <T> JComboBox<T>.whenItemSelected(parentDisposable: Disposable? = null, listener: (T) -> Unit) {
  val itemListener = ItemListener { event ->
    if (event.stateChange == ItemEvent.SELECTED) {
      @Suppress("UNCHECKED_CAST")
      listener(event.item as T)
    }
  }
  addItemListener(itemListener)
  if (parentDisposable != null) Disposer.register(parentDisposable) { removeItemListener(itemListener) }
}

/** Calls [listener] whenever the text changes. */
fun JTextComponent.whenTextChanged(parentDisposable: Disposable? = null, listener: (DocumentEvent) -> Unit) {
  val documentListener = object : DocumentListener {
    override fun insertUpdate(e: DocumentEvent) = listener(e)
    override fun removeUpdate(e: DocumentEvent) = listener(e)
    override fun changedUpdate(e: DocumentEvent) = listener(e)
  }
  document.addDocumentListener(documentListener)
  if (parentDisposable != null) Disposer.register(parentDisposable) { document.removeDocumentListener(documentListener) }
}
