/*
 * Shows a modal dialog where the user picks a workload to intercept and enters ports and extra
 * Telepresence options, then returns them parsed. The constructor builds the optional service
 * combo box and two history-backed text fields before DialogWrapper.init() lays out the panel.
 * Both fields are split on commas and whitespace whenever options are read, both for validation
 * and for the result. storeAndGetSelectedOptions saves the chosen workload name and the entered
 * text through PropertiesComponent, and the next dialog restores them.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.ide.util.PropertiesComponent
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.TextFieldWithStoredHistory
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.util.ui.UI.PanelFactory.grid
import com.intellij.util.ui.UI.PanelFactory.panel

import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1ReplicaSet
import io.kubernetes.client.openapi.models.V1StatefulSet

import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTextField
import javax.swing.plaf.basic.BasicComboBoxEditor

internal class TelepresenceInterceptionDialog(
    apiModel : KubernetesApiModel,
    availableServices : List<KubernetesObject>
) : DialogWrapper(apiModel.project) {

    /**
     * Null when no services were passed in; then the panel has no service row and no selection is
     * stored.
     */
    val services: ComboBox<KubernetesObject>?
    private val ports = TextFieldWithStoredHistory(qualifiedPropertyName("ports"))
    private val otherOptions = TextFieldWithStoredHistory(qualifiedPropertyName("otherOptions"))

    init {
        services = availableServices.takeIf { it.isNotEmpty() }?.let { buildServices(it) }
        initFieldWithStoredHistory(ports, columnsCount = 40)
        initFieldWithStoredHistory(otherOptions, columnsCount = 60)
        title = message("TelepresenceInterceptionDialog.dialog.title.telepresence.intercept.options")
        setOKButtonText(message("TelepresenceInterceptionDialog.button.telepresence.intercept"))
        // Must run last: it builds the center panel, which reads services, ports and otherOptions.
        init()
    }

    override fun createCenterPanel(): JComponent {
        // The service row is added only when the combo box exists; otherwise the builder passes
        // through unchanged to the ports row.
        return grid()
            .let { builder ->
                services?.let { services ->
                    builder.add(
                        panel(services)
                            .withLabel(message("TelepresenceInterceptionDialog.label.telepresence.service"))
                            .withComment(message("TelepresenceInterceptionDialog.label.text.select.service.to.intercept"))
                    )
                } ?: builder
            }
            .add(
                panel(ports)
                    .withLabel(message("TelepresenceInterceptionDialog.label.telepresence.ports"))
                    .withComment(message("TelepresenceInterceptionDialog.text.specify.ports.to.intercept.html"))
            )
            .add(
                panel(otherOptions)
                    .withLabel(message("TelepresenceInterceptionDialog.label.telepresence.advanced.options"))
                    .withComment(message("TelepresenceInterceptionDialog.text.specify.additional.options.for.telepresence.html"))
            )
            .createPanel()
    }

    override fun doValidate(): ValidationInfo? {
        // Validation passes unless the parsed options report themselves empty, and the error is
        // shown against the ports field.
        return if (!getCurrentOptions().isEmpty()) {
            null
        } else {
            ValidationInfo(
                message("TelepresenceInterceptionDialog.dialog.message.specify.ports.to.intercept"),
                ports
            )
        }
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return ports
    }

    /**
     * Re-parses both fields on every call, so validation and the final result always use the
     * current text.
     */
    private fun getCurrentOptions(): TelepresenceInterceptOptions {
        val ports = ports.splitText()
        val options = otherOptions.splitText()
        return TelepresenceInterceptOptions(ports, options)
    }

    private fun buildServices(services : List<KubernetesObject>): ComboBox<KubernetesObject> {
        return ComboBox<KubernetesObject>().apply {
            renderer = object : SimpleListCellRenderer<KubernetesObject>() {
                override fun customize(
                    list: JList<out KubernetesObject>,
                    value: KubernetesObject?,
                    index: Int,
                    selected: Boolean,
                    hasFocus: Boolean
                ) {
                    text = value?.metadata?.name
                    when (value) {
                        is V1Deployment -> icon = AllIcons.Nodes.Deploy
                        is V1ReplicaSet -> icon = KubernetesIcons.ReplicaSets
                        is V1StatefulSet -> icon = AllIcons.Scope.ChangedFilesAll
                    }
                }
            }
            // Speed search matches on the metadata name, the same text the renderer shows.
            ComboboxSpeedSearch.installSpeedSearch(this) { it.metadata.name }

            for (service in services) {
                addItem(service)
            }

            // Restores the stored selection by matching names; if none matches, the combo keeps
            // the selection Swing gave the first added item.
            val props = PropertiesComponent.getInstance()
            val value = props.getValue(qualifiedPropertyName("services"))
            value?.let {
                val prevSelected = services.filter { service -> service.metadata?.name == value }.firstOrNull()
                if (prevSelected != null) selectedItem = prevSelected
            }
        }
    }

    /**
     * Call after the dialog closes with OK. Saves the selected workload's name under the services
     * key; this is null when nothing is selected or the item is not a KubernetesObject. Then adds
     * non-empty field text to each field's history so that the next dialog starts from it.
     */
    fun storeAndGetSelectedOptions(): TelepresenceInterceptOptions {
        services?.let { services ->
            PropertiesComponent.getInstance().setValue(qualifiedPropertyName("services"), services.selectedItem?.let {
                (it as? KubernetesObject)?.metadata?.name
            })
        }
        return getCurrentOptions().also {
            if (it.ports.isNotEmpty()) {
                ports.addCurrentTextToHistory()
            }
            if (it.options.isNotEmpty()) {
                otherOptions.addCurrentTextToHistory()
            }
        }
    }

    private companion object {
        /**
         * Matches one or more commas or whitespace characters; for example "8080, 9090  --foo"
         * yields 8080, 9090 and --foo.
         */
        private val SPLITTER = Regex("[,\\s]+")

        /**
         * Keys are prefixed with the qualified name of TelepresenceCreateInterceptionAction; for
         * example, the suffix ports gives that name followed by ".ports".
         */
        private fun qualifiedPropertyName(suffix: String): String {
            return TelepresenceCreateInterceptionAction::class.qualifiedName + "." + suffix
        }

        private fun TextFieldWithStoredHistory.splitText(): List<String> {
            // Drops blank pieces, so a leading separator or an empty field gives no empty strings
            // in the list.
            return this.text.split(SPLITTER).filter { it.isNotBlank() }
        }

        private fun initFieldWithStoredHistory(textField: TextFieldWithStoredHistory, columnsCount: Int = 40) {
            textField.apply {
                // Replaces the combo editor so typed text goes into a borderless expandable field
                // of the given column width.
                this.editor = object : BasicComboBoxEditor() {
                    override fun createEditorComponent() : JTextField = ExpandableTextField().apply {
                        this.border = null
                        this.columns = columnsCount
                    }
                }
                historySize = -1
                // Reloads the stored history after its size is set; the first history entry, if
                // present, is then preselected so the field reopens with earlier input.
                reset()
                history.firstOrNull()?.let {
                    selectedItem = it
                }
            }
        }
    }
}
