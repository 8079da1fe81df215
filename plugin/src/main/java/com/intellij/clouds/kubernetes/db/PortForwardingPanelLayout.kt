/*
 * Builds the port-forwarding form inside a given UI DSL panel and stores each created component in
 * a field of the owning panel, so those fields are set only once this function has run. A checkbox
 * enables or disables an inner panel that holds the context, namespace, resource type, resource
 * and port fields. That inner panel starts disabled. Namespace changes, and resource type changes
 * while forwarding is on, ask the owner to reload resources.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import javax.swing.DefaultComboBoxModel

internal class PortForwardingPanelLayout(val owner: KubernetesPortForwardingPanel) : Function1<Panel, Unit> {
  override fun invoke(panel: Panel) {
    panel.panel {
      customize(UnscaledGaps(10, 10, 10, 10))

      // The handler uses owner.innerPanel, which is only assigned further down, so it must not
      // fire before that assignment.
      row {
        owner.usePortForwarding = checkBox(KubernetesBundle.message("Kubernetes.db.use.port.forwarding"))
          .onChanged { owner.innerPanel.enabled(it.isSelected) }
          .component
      }

      owner.innerPanel = panel {
        val cxtLabel = KubernetesBundle.message("Kubernetes.db.context")
        row(cxtLabel) {
          owner.context = with(owner) { comboBox() }
            .align(AlignX.FILL)
            .component
        }

        val nsLabel = KubernetesBundle.message("Kubernetes.db.namespace")
        row(nsLabel) {
          owner.namespace = with(owner) { comboBox() }
            .onChanged { owner.updateResources() }
            .align(AlignX.FILL)
            .component
            .apply { isEditable = true }
        }

        val rt = KubernetesBundle.message("Kubernetes.db.resource.type")
        row(rt) {
          owner.resourceType = comboBox(DefaultComboBoxModel(arrayOf("Deployment", "Pod", "ReplicaSet", "Service", "StatefulSet")))
            .onChanged {
              // Resource type changes while forwarding is off are ignored, so disabled forms
              // trigger no reload.
              if (owner.usePortForwarding.isSelected)
                owner.updateResources()
            }
            .align(AlignX.FILL)
            .component
        }

        val resLabel = KubernetesBundle.message("Kubernetes.db.resource")
        row(resLabel) {
          owner.resource = with(owner) { comboBox() }
            .align(AlignX.FILL)
            .component
            .apply { isEditable = true }
        }

        val hpLabel = KubernetesBundle.message("Kubernetes.db.host.port")
        row(hpLabel) {
          // Each keystroke re-validates the field, and "Host" names it in any error.
          owner.hostPort = textField().validationOnInput {
            with(owner) { validatePort(owner.hostPort, "Host") }
          }.component
        }


        val cpLabel = KubernetesBundle.message("Kubernetes.db.container.port")
        row(cpLabel) {
          owner.containerPort = textField().validationOnInput {
            with(owner) { validatePort(owner.containerPort, "Container") }
          }.component
        }
      }
    }.apply {
      // This keeps the inner panel matching the checkbox, which starts unchecked.
      owner.innerPanel.enabled(false)
    }
  }
}
