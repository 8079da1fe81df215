/* Stand-in for the IDE host: a settings page built with the Kotlin UI DSL; its panel's bindings do the work. */
package com.intellij.openapi.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent

abstract class BoundConfigurable(private val displayName: String, private val helpTopic: String? = null) : Configurable {
  private var panel: DialogPanel? = null

  /** Disposed with the page's UI; set while the panel exists (and while it is built). */
  protected var disposable: Disposable? = null
    private set

  abstract fun createPanel(): DialogPanel

  private fun getPanel(): DialogPanel = panel ?: run {
    if (disposable == null) disposable = Disposer.newDisposable("BoundConfigurable $displayName")
    createPanel().also { panel = it }
  }

  override fun createComponent(): JComponent = getPanel()

  override fun isModified(): Boolean = getPanel().isModified()

  override fun apply() = getPanel().apply()

  override fun reset() = getPanel().reset()

  override fun disposeUIResources() {
    disposable?.let { Disposer.dispose(it) }
    disposable = null
    panel = null
  }

  override fun getDisplayName(): String = displayName

  override fun getHelpTopic(): String? = helpTopic
}
