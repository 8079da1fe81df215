/*
 * Supplies the concrete secret table. Its add button opens a popup with two choices, manual entry
 * and entry from a file, and both end in addEntry, which shows the large dialog built by
 * showCreateEditDialog. The file choice first calls selectSecretFileAndGetContent and passes the
 * content it receives as the initial value of a file entry. Editing reuses the same dialog,
 * prefilled with the entry's current key and value.
 */
package com.intellij.kubernetes.view.ui.secret

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.AnActionButton
import com.intellij.ui.LayeredIcon
import javax.swing.Icon
import javax.swing.JPanel

@Suppress("LeakingThis")
internal class SecretDataTable : KeyValueDataTable() {

  override fun createDecoratorPanel(): JPanel =
    createDecoratorPanel(LayeredIcon.ADD_WITH_DROPDOWN) { addAction -> showAddOptions(addAction) }

  override fun showCreateEditDialog(initialKey: String, initialValue: String, isFileEntry: Boolean): DefineKeyValueDialog {
    return DefineKeyValueDialog(
      titlePropertyKey = "KubernetesCreateNewSecretDialog.new.entry.dialog",
      initialKey = initialKey,
      initialValue = initialValue,
      isFileEntry = isFileEntry,
      bigDialog = true
    )
  }

  /**
   * The popup uses the add button's data context and opens at its preferred popup point; speed
   * search filters the two choices as the user types.
   */
  private fun showAddOptions(addAction: AnActionButton) {
    val actions =
      arrayOf(
        SecretDataTableAction(
          AllIcons.Actions.Edit,
          "KubernetesCreateNewSecretDialog.secret.action.add.data.manually.text"
        ) {
          addEntry()
        },
        SecretDataTableAction(
          AllIcons.Ide.ConfigFile,
          "KubernetesCreateNewSecretDialog.secret.action.add.data.from.file.text"
        ) {
          // addEntry runs only if the callback is invoked with content.
          selectSecretFileAndGetContent { fileContent -> addEntry(initialValue = fileContent, isFileEntry = true) }
        }
      )
    JBPopupFactory
      .getInstance()
      .createActionGroupPopup(null, DefaultActionGroup(*actions), addAction.dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false)
      .show(addAction.preferredPopupPoint)
  }

  private class SecretDataTableAction(
    private val icon: Icon,
    private val textKey: String,
    private val action: (AnActionEvent) -> Unit
  ) : DumbAwareAction() {

    /**
     * update only sets text and icon, so it can run on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
      // messagePointer defers the bundle lookup until the text is read.
      e.presentation.setText(KubernetesBundle.messagePointer(textKey))
      e.presentation.icon = icon
    }

    override fun actionPerformed(e: AnActionEvent) {
      action(e)
    }
  }
}
