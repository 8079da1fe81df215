/*
 * Sets 10-unit gaps on every side of a panel, adds an unlabelled header row, then adds a nested
 * panel of form rows and stores it as innerPanel.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps

private class InnerPanelBuilder(private val owner: KubernetesPortForwardingPanel) : (Panel) -> Unit {
  override fun invoke(builder: Panel) {
    builder.customize(UnscaledGaps(10, 10, 10, 10))
    builder.row(null, PanelHeaderRowBuilder(owner))
    owner.innerPanel = builder.panel(RowsPanelBuilder(owner))
  }
}
