/* Stand-in for the IDE host: listening to Swing components with lambdas. */
@file:JvmName("ListenerUiUtil")
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import javax.swing.JComboBox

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
