/*
 * Modal dialog that gathers a new secret's name, type, namespace, string data and annotations,
 * which callers read through the internal getters after the dialog closes. DialogWrapper's init()
 * calls createCenterPanel, which assigns every lateinit field, so no getter may be read before
 * construction finishes. Choosing a type listed in SECRET_MAP adds that type's required keys to
 * both tables, and choosing another type removes those keys again if their values are still empty.
 * On OK, the name must be non-blank and pass validateDNSName, and each table runs its own
 * validateOnApply.
 */
package com.intellij.kubernetes.view.ui.secret

import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.SortedComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import java.awt.event.ItemEvent
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JTextField

class KubernetesCreateNewSecretDialog(private val currentNamespace: String, val namespaces: Set<String>) :
    DialogWrapper(true) {
    /**
     * Title and OK text are set before init() builds the panel, and pack() then sizes the window
     * around it.
     */
    init {
        title = message("KubernetesCreateNewSecretDialog.title")
        setOKButtonText(message("KubernetesCreateNewSecretDialog.dialog.create"))
        init()
        pack()
    }

    private lateinit var nameField: JTextField
    internal val name: String get() = nameField.text
    private lateinit var namespaceField: ComboBox<String>
    /**
     * Null when nothing is selected; because the combo is editable, the value may be typed text
     * that is not in namespaces.
     */
    internal val namespace get() = namespaceField.selectedItem?.toString()
    private lateinit var typeField: ComboBox<String>
    internal val type get() = typeField.selectedItem?.toString()
    private lateinit var stringDataTable: SecretDataTable
    internal val stringData get() = stringDataTable.data
    private lateinit var annotationTable: AnnotationDataTable
    internal val annotations get() = annotationTable.data

    /**
     * 550 by 600 is only the first size; the dimension service key lets a size the user chose be
     * restored later.
     */
    public override fun getInitialSize() = Dimension(550, 600)
    override fun getDimensionServiceKey() = "com.intellij.kubernetes.view.ui.secret.dimension"

    override fun getPreferredFocusedComponent() = nameField

    override fun createCenterPanel(): JComponent = panel {
        row(message("KubernetesCreateNewSecretDialog.secret.name")) {
            // The elvis runs the DNS check only when the blank check returns null, so the first
            // error found is the one shown.
            nameField = textField()
                .validationOnApply { validateValueNotBlank(
                    nameField.text, "KubernetesCreateNewSecretDialog.secret.name.validation")
                    ?: validateDNSName(nameField.text) }.columns(25).component
        }
        row(message("KubernetesCreateNewSecretDialog.secret.type")) {
            // "Opaque" is set in the model before the listener is added, so it fires no event and
            // adds no keys at startup.
            typeField = comboBox(DefaultComboBoxModel(SECRET_MAP.keys.toTypedArray()).apply { selectedItem = "Opaque" })
                .columns(25).component
            typeField.isEditable = true
            // Selecting a known type adds its required keys; deselecting drops those still left empty
            typeField.addItemListener {
                // Typed names that are not in SECRET_MAP are ignored, leaving both tables
                // unchanged.
                val type = SECRET_MAP[it.item] ?: return@addItemListener
                // Switching from one known type to another fires DESELECTED for the old item and
                // then SELECTED for the new one.
                if (it.stateChange == ItemEvent.SELECTED) {
                    stringDataTable.addKeysWithEmptyValues(type.requiredDataKeys)
                    annotationTable.addKeysWithEmptyValues(type.requiredAnnotations)
                } else if (it.stateChange == ItemEvent.DESELECTED) {
                    stringDataTable.removeKeysWithEmptyValues(type.requiredDataKeys)
                    annotationTable.removeKeysWithEmptyValues(type.requiredAnnotations)
                }
            }
        }
        row(message("KubernetesCreateNewSecretDialog.secret.namespace")) {
            namespaceField = comboBox(SortedComboBoxModel(this@KubernetesCreateNewSecretDialog.namespaces,
                String.CASE_INSENSITIVE_ORDER)).columns(25).component
            namespaceField.isEditable = true
            // If getSelectedNamespace returns null, the combo keeps the selection its model chose.
            getSelectedNamespace()?.let { namespaceField.selectedItem = it }
        }
        separator()
        row(message("KubernetesCreateNewSecretDialog.secret.stringData")) {}
        row {
            stringDataTable = SecretDataTable()
            // FILL on both axes and resizableRow let the table grow with the dialog.
            cell(stringDataTable.createDecoratorPanel()).align(AlignX.FILL).align(AlignY.FILL).validationOnApply { stringDataTable.validateOnApply() }
        }.resizableRow()
        separator()
        row(message("KubernetesCreateNewSecretDialog.secret.annotations")) {}
        row {
            annotationTable = AnnotationDataTable()
            cell(annotationTable.createDecoratorPanel()).align(AlignX.FILL).align(AlignY.FILL).validationOnApply { annotationTable.validateOnApply() }
        }.resizableRow()
    }

    /**
     * The current namespace wins, then "default", provided it is in the set; otherwise null.
     */
    private fun getSelectedNamespace(): String? {
        return when {
            currentNamespace in namespaces -> currentNamespace
            "default" in namespaces -> "default"
            else -> null
        }
    }
}
