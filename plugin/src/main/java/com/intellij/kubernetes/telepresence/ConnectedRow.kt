/*
 * Fills a row with a green checkmark followed by the bundle's connected-to-cluster label.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.dsl.builder.Row

internal object ConnectedRow : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.icon(AllIcons.General.GreenCheckmark)
    row.label(KubernetesBundle.message("label.connected.to.cluster"))
  }
}
