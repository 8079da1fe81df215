/*
 * Supplies port-forwarding inlay hints for Kubernetes YAML, with the same flow as the pod-status
 * provider. The base class checks the file, and this class fetches the project's inlay service.
 * Once the API is initialized, it returns a ContainerPortInlayCollector on that service's
 * coroutine scope. It also replaces the base settings panel with its own description label.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class KubernetesPortForwardingInlayProvider : KubernetesYamlInlayProviderBase() {
  override val providerId get() = PROVIDER_ID
  override val providerDisplayName = "Kubernetes Port Forwarding"
  /**
   * Sample shown in the settings preview; it declares a container with port 8080 over TCP.
   */
  override val previewText: String = """
      apiVersion: v1
      kind: Pod
      spec:
        containers:
          - name: app
            ports:
              - containerPort: 8080
                protocol: TCP
    """.trimIndent()

  override fun getYamlCollector(file: PsiFile, editor: Editor, sink: InlayHintsSink): InlayHintsCollector? {
    // Runs before the initialization check, so the service is created even on passes that return
    // null.
    ensureListenersStarted(file.project)
    if (!KubernetesApiProvider.getInstance(file.project).initialized) {
      return null
    }
    return ContainerPortInlayCollector(coroutineScope(file.project))
  }

  /**
   * Overrides the base panel only to change the description text; the settings argument goes
   * unused because NoSettings carries no state.
   */
  override fun createConfigurable(settings: NoSettings): ImmediateConfigurable {
    return object : ImmediateConfigurable {
      override fun createComponent(listener: ChangeListener): JComponent {
        val component = JPanel(BorderLayout())
        component.add(JLabel("This provider shows action hints for port forwarding based on cluster state."), BorderLayout.CENTER)
        return component
      }
    }
  }

  companion object {
    const val PROVIDER_ID = "kubernetes.port.forwarding"
  }
}
