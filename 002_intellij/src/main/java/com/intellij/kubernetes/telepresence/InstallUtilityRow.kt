/*
 * Fills a row with a single link whose text comes from the bundle; activating it calls the
 * dialog's install handler.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.dsl.builder.Row

internal class InstallUtilityRow(private val dialog: DebugWithTelepresenceDialog) : (Row) -> Unit {
  override fun invoke(row: Row): Unit {
    row.link(KubernetesBundle.message("button.link.install.utility"), InstallUtilityAction(dialog))
  }
}
