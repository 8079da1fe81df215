/* Stand-in for the IDE host: a settings page built with the Kotlin UI DSL; its panel's bindings do the work. */
package com.intellij.openapi.options

import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent

abstract class BoundConfigurable(private val displayName: String, private val helpTopic: String? = null) : Configurable {
  private var panel: DialogPanel? = null

  abstract fun createPanel(): DialogPanel

  private fun getPanel(): DialogPanel = panel ?: createPanel().also { panel = it }

  override fun createComponent(): JComponent = getPanel()

  override fun isModified(): Boolean = getPanel().isModified()

  override fun apply() = getPanel().apply()

  override fun reset() = getPanel().reset()

  override fun disposeUIResources() {
    panel = null
  }

  override fun getDisplayName(): String = displayName

  override fun getHelpTopic(): String? = helpTopic
}
