/*
 * Creates the nested interception parameters panel and keeps its handle on the dialog as
 * interceptionParametersPanel.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ui.dsl.builder.Panel

internal class InterceptionGroupBuilder(private val owner: DebugWithTelepresenceDialog) : (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    owner.interceptionParametersPanel = panel.panel(InterceptionParametersPanelBuilder(owner))
  }
}
