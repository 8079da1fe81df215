/*
 * Shows a modal dialog that collects one secret entry: a key plus either a typed value or a file
 * path, depending on isFileEntry. The constructor creates the fields from the initial values, sets
 * the title and calls init(), which has the framework build the form through createCenterPanel.
 * When the user applies, the form's validators check the key and then the value or path.
 * keyValueEntry reads the fields each time it is called and trims them into an entry.
 */
package com.intellij.kubernetes.view.ui.secret

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ValidationInfoBuilder
import javax.swing.JComponent
import javax.swing.text.JTextComponent

class DefineKeyValueDialog(
  titlePropertyKey: String = "KubernetesCreateNewSecretDialog.new.entry.dialog",
  private val initialKey: String = "",
  private val initialValue: String = "",
  private val isFileEntry: Boolean = false,
  private val currentKeys: Set<String> = emptySet(),
  private val bigDialog: Boolean = true,
  private val additionalKeyValidation: (ValidationInfoBuilder, String) -> ValidationInfo? = { _, _ -> null }
) : DialogWrapper(true) {

  private val keyField = JBTextField(initialKey, 30)

  // bigDialog chooses a 20-row text area (scrolled below) or a one-line field; both are
  // JTextComponent, so trimming and validation treat them the same.
  private val valueField: JTextComponent = if (bigDialog) JBTextArea(20, 30).apply { text = initialValue } else JBTextField(initialValue, 30)

  // Also starts with initialValue, so in file mode the initial value is shown as the path.
  private val pathField = JBTextField(initialValue, 30)

  init {
    title = KubernetesBundle.message(titlePropertyKey)
    // The title is set before init(), and the fields above must already exist because
    // createCenterPanel uses them.
    init()
  }

  // The field not used by the current mode is ignored.
  val keyValueEntry: SecretEntry get() {
    return if (isFileEntry) {
      FileSecretEntry(keyField.getTrimmedValue(), pathField.getTrimmedValue())
    } else {
      KeyValueEntry(keyField.getTrimmedValue(), valueField.getTrimmedValue())
    }
  }

  // Null text becomes empty, and "  a b  " becomes "a b"; the validators receive the untrimmed
  // text.
  private fun JTextComponent.getTrimmedValue() = (text ?: "").trim()

  override fun getPreferredFocusedComponent(): JComponent {
    // Focus goes to the key when it is empty, and to the value (the path in file mode) when editing
    // an entry whose key is already set.
    return if (keyField.text.isNullOrEmpty()) keyField else if (isFileEntry) pathField else valueField
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      row(KubernetesBundle.message("KubernetesCreateNewSecretDialog.new.entry.dialog.key")) {
        cell(keyField).align(AlignX.FILL)
        .validationOnApply {
          // The ?: chain returns the first error found, so later checks run only when earlier ones
          // pass.
          validateValueNotBlank(keyField.text, "KubernetesCreateNewSecretDialog.new.entry.dialog.key.validation") ?:
          validateKeyIsUniqueAfterChange(initialKey, keyField.text, currentKeys, "KubernetesEditSecretDialog.unique.key.validation") ?:
          additionalKeyValidation(this, keyField.text)
        }
      }
      if (isFileEntry) {
        row(KubernetesBundle.message("KubernetesCreateNewSecretDialog.new.entry.dialog.file")) {
          cell(TextFieldWithBrowseButton(pathField) {
            // The browse callback writes the value it receives into pathField.
            selectSecretFileAndGetContent { pathField.text = it }
          }).align(AlignX.FILL).align(AlignY.FILL)
            .validationOnApply {
              validateValueNotBlank(pathField.text, "KubernetesCreateNewSecretDialog.new.entry.dialog.file.data.validation") ?:
              validateFileExists(pathField.text, "KubernetesCreateNewSecretDialog.new.entry.dialog.file.doesnt.exist")
            }
        }
      } else {
        // resizableRow gives this row the extra vertical space when the dialog grows.
        row(KubernetesBundle.message("KubernetesCreateNewSecretDialog.new.entry.dialog.value")) {
          (if (bigDialog) scrollCell(valueField) else cell(valueField)).align(AlignX.FILL).align(AlignY.FILL)
            .validationOnApply { validateValueNotBlank(valueField.text, "KubernetesCreateNewSecretDialog.new.entry.dialog.value.validation") }
        }.resizableRow()
      }
    }
  }
}
