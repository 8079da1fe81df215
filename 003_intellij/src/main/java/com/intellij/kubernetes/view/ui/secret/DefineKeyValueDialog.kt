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

/**
 * Dialog for editing data or annotations key & values. Can be configured to be big if the component is used for entering
 * secrets data, and small if it is used for entering annotation key & value.
 *
 * @param initialKey initial key of KUBERNETES_TYPE_SECRET entry
 * @param initialValue initial value of KUBERNETES_TYPE_SECRET entry
 * @param isFileEntry if the [initialKey]+[initialValue] pair represent a file entry - in this case the component will show a button to specify a file path
 * @param bigDialog true if the component is used for editing secrets data, small otherwise (for annotation/label entry)
 * @param additionalKeyValidation additional validation of the key function (the component already validates typical key & value validations)
 */
class DefineKeyValueDialog(
    titlePropertyKey: String,
    initialKey: String = "",
    initialValue: String = "",
    private val isFileEntry: Boolean = false,
    private val bigDialog: Boolean = true,
    private val additionalKeyValidation: (builder: ValidationInfoBuilder, enteredKey: String) -> ValidationInfo? = { _, _ -> null }
) : DialogWrapper(true) {

  // Key and path fields are 30 columns wide; in a big dialog the value area is 20 rows by 30
  // columns.
  private val keyField = JBTextField(initialKey, 30)

  private val valueField: JTextComponent =
      if (bigDialog) JBTextArea(20, 30).apply { text = initialValue }
      else JBTextField(initialValue, 30)

  // For a file entry the initial value is the file path, so this field is seeded with it too.
  private val pathField: JBTextField = JBTextField(initialValue, 30)

  init {
    title = KubernetesBundle.message(titlePropertyKey)
    // Title must be set before init(), which builds the center panel from the fields above.
    init()
  }

  // Returns a file entry when isFileEntry is set and a plain entry otherwise; key and value or
  // path are trimmed of surrounding whitespace.
  fun getKeyValueEntry(): SecretEntry =
      if (isFileEntry) {
        FileSecretEntry(
            key = getTrimmedValue(keyField),
            file = getTrimmedValue(pathField)
        )
      } else {
        KeyValueEntry(
            key = getTrimmedValue(keyField),
            value = getTrimmedValue(valueField)
        )
      }
  // A null text reads as empty, so the result is never null.
  private fun getTrimmedValue(fieldComponent: JTextComponent) = (fieldComponent.text ?: "").trim()

  // Focuses the key when it is empty, otherwise the value, or the path in file mode.
  override fun getPreferredFocusedComponent(): JComponent =
      if (keyField.text.isNullOrEmpty()) keyField else if (isFileEntry) pathField else valueField

  override fun createCenterPanel(): JComponent = panel {
    row(KubernetesBundle.message("KubernetesCreateNewSecretDialog.new.entry.dialog.key")) {
      // Blank-key check runs first; the extra key validation runs only when the key is not blank.
      cell(keyField)
          .align(AlignX.FILL)
          .validationOnApply { builder, _ ->
            validateValueNotBlank(builder, keyField.text, "KubernetesCreateNewSecretDialog.new.entry.dialog.key.validation")
                ?: additionalKeyValidation(builder, keyField.text)
          }
    }
    // File mode shows a path row instead of a value row, so the value is neither shown nor
    // validated.
    if (isFileEntry) {
      row(KubernetesBundle.message("KubernetesCreateNewSecretDialog.new.entry.dialog.file")) {
        cell(
            TextFieldWithBrowseButton(pathField) {
              // The chosen file's path, not its content, is written into the field.
              selectSecretFileAndGetContent { pathField.text = it }
            }
        ).align(AlignX.FILL).align(AlignY.FILL)
            .validationOnApply { builder, _ ->
              validateValueNotBlank(builder, pathField.text, "KubernetesCreateNewSecretDialog.new.entry.dialog.file.data.validation")
                  ?: validateFileExists(builder, pathField.text, "KubernetesCreateNewSecretDialog.new.entry.dialog.file.doesnt.exist")
            }
      }
    } else {
      // In a big dialog the area scrolls and this row takes the extra height when the dialog is
      // resized.
      row(KubernetesBundle.message("KubernetesCreateNewSecretDialog.new.entry.dialog.value")) {
        (if (bigDialog) scrollCell(valueField) else cell(valueField))
            .align(AlignX.FILL).align(AlignY.FILL)
            .validationOnApply { builder, _ ->
              validateValueNotBlank(builder, valueField.text, "KubernetesCreateNewSecretDialog.new.entry.dialog.value.validation")
            }
      }.resizableRow()
    }
  }

}
