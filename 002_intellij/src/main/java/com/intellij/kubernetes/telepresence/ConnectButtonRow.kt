/*
 * Fills a row with one button whose text comes from the Kubernetes message bundle; a click reaches
 * the dialog through ConnectButtonAction.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.dsl.builder.Row

internal class ConnectButtonRow(private val dialog: DebugWithTelepresenceDialog) : (Row) -> Unit {
  override fun invoke(row: Row) {
    with(row) {
      button(KubernetesBundle.message("button.connect.to.cluster.text"), ConnectButtonAction(dialog))
    }
  }
}
