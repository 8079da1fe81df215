/*
 * Adapts the key/value table to annotations: the toolbar's add button calls addEntry, and each
 * entry is created or edited in a DefineKeyValueDialog.
 */
package com.intellij.kubernetes.view.ui.secret

import com.intellij.icons.AllIcons
import javax.swing.JPanel

internal class AnnotationDataTable : KeyValueDataTable() {

  override fun createDecoratorPanel(): JPanel {
    return createDecoratorPanel(AllIcons.General.Add) {
      addEntry()
    }
  }

  /**
   * With bigDialog false, the value is a single-line field; validateAnnotationName runs only after
   * the dialog's own non-blank key check passes.
   */
  override fun showCreateEditDialog(initialKey: String, initialValue: String, isFileEntry: Boolean): DefineKeyValueDialog {
    return DefineKeyValueDialog(
      titlePropertyKey = "KubernetesCreateNewSecretDialog.new.entry.dialog",
      initialKey = initialKey,
      initialValue = initialValue,
      isFileEntry = isFileEntry,
      bigDialog = false,
      additionalKeyValidation = { builder, enteredKey -> validateAnnotationName(builder, enteredKey) })
  }

}
