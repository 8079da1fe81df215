/*
 * Adds an expandable text field for ports, with a localized label and a hint comment beneath it.
 * The created component is stored on the dialog as portsTextField.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.dsl.builder.Row

internal class PortsRowBuilder(private val owner: DebugWithTelepresenceDialog) : (Row) -> Unit {

  override fun invoke(row: Row) {
    owner.portsTextField = row.expandableTextField()
      .label(KubernetesBundle.message("define.ports.text.field.title"))
      .comment(KubernetesBundle.message("define.ports.text.field.comment"))
      .component
  }
}
