/*
 * Asks for local bind addresses and pod port mappings, then starts port forwarding for the chosen
 * pod. doPerform logs the action and shows a modal dialog. Only after OK does it save both fields'
 * history, read the parsed settings, build a ports panel from the pod content and pass it to the
 * forwarding service. The dialog's two history-backed fields are checked on apply, and the port
 * regex that checks the ports text also splits it into mappings.
 */
package com.intellij.kubernetes.view.ui.actions

import com.google.common.net.InetAddresses
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.KubernetesPodPortForwardingService
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.view.ui.KubernetesPodContent
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.TextFieldWithStoredHistory
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.dsl.builder.panel
import io.kubernetes.client.openapi.models.V1Pod
import javax.swing.JComponent
import javax.swing.JTextField
import javax.swing.plaf.basic.BasicComboBoxEditor

internal class KubernetesPodForwardPortsAction : KubernetesPodActionBase() {

  override fun doPerform(apiModel: KubernetesApiModel, event: AnActionEvent, resource: V1Pod, content: KubernetesPodContent) {
    val project = event.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "pod-forward-ports")
    val dialog = Dialog(project)
    // On cancel nothing is saved or forwarded.
    if (!dialog.showAndGet()) {
      return
    }
    // OK only closes once validation passes, so only accepted text enters history, and
    // setupFieldWithHistory prefills the next dialog from it.
    dialog.saveHistory()
    val updatedSettings = dialog.portForwardingSettings
    val panel = content.createPortsPanel(resource, updatedSettings)
    KubernetesPodPortForwardingService.getInstance().getOrCreate(apiModel, panel, true)
  }

  private class Dialog(project: Project?) : DialogWrapper(project) {
    /**
     * The key combines the class name with a suffix, so each field keeps its own stored history.
     */
    private val addresses = TextFieldWithStoredHistory(Dialog::class.java.canonicalName + ".addresses")
    private val ports = TextFieldWithStoredHistory(Dialog::class.java.canonicalName + ".ports")

    private companion object {
      /**
       * Pattern for a single port mapping
       */
      private const val PORT_MAPPING = "\\d{1,5}:\\d{1,5}|:\\d{1,5}|\\d{1,5}"
      private const val PORT = "\\d{1,5}"
      // Matches one or more mappings separated by horizontal whitespace; with matches() the whole
      // string must fit, so "7070:8080 :9090 80" passes but "7070,8080" fails.
      private val PORTS_PATTERN = "(?:$PORT_MAPPING)(?:\\h+(?:$PORT_MAPPING))*".toRegex()
      // The alternation tries local:remote first, so findAll reads "7070:8080" as one mapping
      // rather than "7070" and ":8080".
      private val PORT_MAPPING_PATTERN = PORT_MAPPING.toRegex()
    }


    init {
      setupFieldWithHistory(addresses, defaultValue = "localhost")
      setupFieldWithHistory(ports)
      title = KubernetesBundle.message("action.Kubernetes.PodForwardPorts.Dialog.title")
      setOKButtonText(KubernetesBundle.message("action.Kubernetes.PodForwardPorts.Dialog.okButton.text"))
      // Runs last, after the fields, title and button text are set up, since DialogWrapper.init()
      // builds the content through createCenterPanel.
      init()
    }

    private fun setupFieldWithHistory(field: TextFieldWithStoredHistory, defaultValue: String? = null) {
      field.editor = object : BasicComboBoxEditor() {
        override fun createEditorComponent(): JTextField {
          val textField = ExpandableTextField()
          textField.border = null
          textField.columns = 40
          return textField
        }
      }
      field.historySize = -1
      field.reset()
      // Prefills with the first history entry, or else the default; the ports field has no
      // default, so it starts empty until something has been saved.
      field.history.firstOrNull()?.let { previous -> field.selectedItem = previous } ?: defaultValue?.let { default -> field.selectedItem = default }
    }

    override fun createCenterPanel(): JComponent = panel {
      row(KubernetesBundle.message("action.Kubernetes.PodForwardPorts.Dialog.addresses.labelText")) {
        cell(addresses)
          .comment(KubernetesBundle.message("action.KubernetesPod.ForwardPorts.Dialog.addresses.comment"))
          .validationOnApply { address ->
            val value = address.textEditor.text.trim()
            val tokens = value.split(",")
            for (token in tokens) {
              // Only the literal "localhost" or an IP address literal is accepted; any other host
              // name is reported as the bad token.
              if (token != "localhost" && !InetAddresses.isInetAddress(token)) {
                return@validationOnApply error(KubernetesBundle.message(
                  "action.Kubernetes.PodForwardPorts.Dialog.addresses.incorrect.message", token))
              }
            }
            // Null means every token passed.
            null
          }
          .validationRequestor { validate ->
            addresses.addItemListener { validate() }
          }
      }
      row(KubernetesBundle.message("action.Kubernetes.PodForwardPorts.Dialog.ports.labelText")) {
        cell(ports)
          .comment(KubernetesBundle.message("action.KubernetesPod.ForwardPorts.Dialog.ports.comment.template", "<code>7070:8080 9090:9090</code>"))
          .validationOnApply { port ->
            if (!PORTS_PATTERN.matches(port.text.trim())) {
              // Covers empty input too, because the pattern needs at least one mapping.
              error(KubernetesBundle.message("action.Kubernetes.PodForwardPorts.Dialog.ports.incorrect.message"))
            }
            else {
              null
            }
          }
          .validationRequestor { validate ->
            ports.addItemListener { validate() }
          }
      }
    }

    /**
     * The ports field gets focus first, since the addresses field is usually prefilled.
     */
    override fun getPreferredFocusedComponent(): JComponent = ports

    /**
     * Recomputed from the current text on each read, using the same comma split as validation;
     * ports "7070:8080 9090" gives ["7070:8080", "9090"].
     */
    val portForwardingSettings: PortForwarding
      get() = PortForwarding(
        addresses.text.trim().split(",").toList(),
        PORT_MAPPING_PATTERN.findAll(ports.text.trim()).map { mapping -> mapping.value }.toList()
      )

    fun saveHistory() {
      addresses.addCurrentTextToHistory()
      ports.addCurrentTextToHistory()
    }
  }
}
