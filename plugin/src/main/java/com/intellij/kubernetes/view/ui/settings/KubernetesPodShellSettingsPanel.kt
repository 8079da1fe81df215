/*
 * Builds a settings panel with a single shell-command string setting shown in a history combo box,
 * and forwards the panel's isModified, apply and reset calls to that setting. The setting reads
 * the field's text with blank text treated as null, and writes values by setting the text and
 * adding it to the history. Apply stores the value and then also records the current text in the
 * history. Reset reloads the combo's history first, then lets the setting fill in the stored
 * project or global value.
 */
package com.intellij.kubernetes.view.ui.settings

import com.intellij.kubernetes.api.settings.KubernetesApiSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.TextFieldWithStoredHistory
import com.intellij.ui.components.JBTextField
import com.intellij.util.text.nullize
import javax.swing.JTextField
import javax.swing.plaf.basic.BasicComboBoxEditor

internal class KubernetesPodShellSettingsPanel(project: Project) : KubernetesGridBagSettingsPanel() {

  private val shellCommand = KubernetesStringSetting(
    component = TextFieldWithStoredHistory(KubernetesPodShellSettingsPanel::class.java.canonicalName + ".shellCommand"),
    setAsGlobalCheckboxText = KubernetesBundle.message("KubernetesPodShellSettingsPanel.setShellCommandGlobalCheckbox.text"),
    getValue = { it.text.nullize(true) },
    setValue = { field, text -> field.setTextAndAddToHistory(text) },
    stateProperty = KubernetesApiSettings<*>::shellCommand,
    project = project,
    getResetProjectValueMessage = { KubernetesBundle.message("KubernetesPodShellSettingsPanel.resetProjectShellCommand.message") },
    getResetProjectValueTitle = { KubernetesBundle.message("KubernetesPodShellSettingsPanel.resetProjectShellCommand.title") },
    setEmptyText = { field, text: String -> (field.textEditor as JBTextField).emptyText.text = text },
    getGlobalEmptyText = { "/bin/bash" },
    getProjectEmptyText = { KubernetesBundle.message("KubernetesPodShellSettingsPanel.projectShellCommand.emptyText", it) },
    getComponentLabelText = { KubernetesBundle.message("KubernetesPodShellSettingsPanel.shellCommandLabel.text") }
  ).also {
    // plain text field editor without a border
    it.component.editor = object : BasicComboBoxEditor() {
      override fun createEditorComponent(): JTextField {
        return JBTextField().apply { border = null }
      }
    }
    it.component.historySize = -1
  }

  init {
    shellCommand.addTo(this, createGridBag())
  }

  override fun isModified(): Boolean {
    return shellCommand.isModified()
  }

  override fun apply() {
    shellCommand.apply()
    shellCommand.component.addCurrentTextToHistory()
  }

  override fun reset() {
    // Runs before the setting's reset so that reloading the history does not come after, and over,
    // the stored value that the setting writes into the field.
    shellCommand.component.reset()
    shellCommand.reset()
  }

}
