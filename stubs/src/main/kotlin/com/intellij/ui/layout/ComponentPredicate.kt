/* Stand-in for the IDE host: a condition on components that tells its listeners when it changes. */
package com.intellij.ui.layout

import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

abstract class ComponentPredicate : () -> Boolean {
  abstract fun addListener(listener: (Boolean) -> Unit)

  companion object {
    @JvmField
    val TRUE: ComponentPredicate = constant(true)

    @JvmField
    val FALSE: ComponentPredicate = constant(false)

    private fun constant(value: Boolean) = object : ComponentPredicate() {
      override fun invoke(): Boolean = value
      override fun addListener(listener: (Boolean) -> Unit) {}
    }
  }
}

/**
 * Unlike the IntelliJ Platform's operator not(), which allows !predicate, this stub declares a
 * plain extension, so callers must write .not().
 */
fun ComponentPredicate.not(): ComponentPredicate = object : ComponentPredicate() {
  override fun invoke(): Boolean = !this@not.invoke()
  override fun addListener(listener: (Boolean) -> Unit) = this@not.addListener { listener(!it) }
}

/** True while the text of this component satisfies [predicate]. */
fun JTextComponent.enteredTextSatisfies(predicate: (String) -> Boolean): ComponentPredicate {
  val component = this
  return object : ComponentPredicate() {
    override fun invoke(): Boolean = predicate(component.text)
    override fun addListener(listener: (Boolean) -> Unit) {
      component.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = listener(invoke())
        override fun removeUpdate(e: DocumentEvent) = listener(invoke())
        override fun changedUpdate(e: DocumentEvent) = listener(invoke())
      })
    }
  }
}
