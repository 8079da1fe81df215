/* Stand-in for the IDE host: the panel a Kotlin UI DSL builds. apply() writes the components' values to
   the bound properties, reset() reads them back, isModified() compares; validateAll() runs the
   validations registered on its cells. */
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import com.intellij.ui.components.JBPanel
import java.awt.BorderLayout
import java.awt.LayoutManager
import javax.swing.JComponent

open class DialogPanel(title: String? = null, layout: LayoutManager? = BorderLayout()) : JBPanel<DialogPanel>(layout) {
  constructor(layout: LayoutManager?) : this(null, layout)

  var title: String? = title

  val applyCallbacks: MutableList<() -> Unit> = mutableListOf()
  val resetCallbacks: MutableList<() -> Unit> = mutableListOf()
  val isModifiedCallbacks: MutableList<() -> Boolean> = mutableListOf()
  val validationsOnApply: MutableList<() -> ValidationInfo?> = mutableListOf()
  val validationsOnInput: MutableList<() -> ValidationInfo?> = mutableListOf()

  var preferredFocusedComponent: JComponent? = null

  /** Called with the current validation results when registerValidators() was called. */
  var validationCallback: ((Map<JComponent, ValidationInfo>) -> Unit)? = null

  fun apply() {
    applyCallbacks.forEach { it() }
  }

  fun reset() {
    resetCallbacks.forEach { it() }
  }

  fun isModified(): Boolean = isModifiedCallbacks.any { it() }

  /** Runs the validations of the cells; returns the failures. */
  fun validateAll(): List<ValidationInfo> = validationsOnApply.mapNotNull { it() }.distinct()

  fun registerValidators(parentDisposable: Disposable, validatorsStateCallback: (Map<JComponent, ValidationInfo>) -> Unit = {}) {
    validationCallback = validatorsStateCallback
  }

  /** Runs the input validations and reports them to the callback given to registerValidators(). */
  fun validateInput(): List<ValidationInfo> {
    val result = validationsOnInput.mapNotNull { it() }
    validationCallback?.invoke(result.filter { it.component != null }.associateBy { it.component!! })
    return result
  }
}
