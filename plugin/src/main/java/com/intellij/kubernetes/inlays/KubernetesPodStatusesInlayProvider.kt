/*
 * Supplies pod-status inlay hints for Kubernetes YAML. The base class filters the files first.
 * This class then builds a PodStatusesInlayCollector that runs on the coroutine scope of the
 * project's inlay service.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class KubernetesPodStatusesInlayProvider : KubernetesYamlInlayProviderBase() {
  override val providerId get() = PROVIDER_ID
  override val providerDisplayName = "Kubernetes Pod Statuses"
  override val previewText: String = """
      apiVersion: v1
      kind: ConfigMap
      metadata:
        name: my-config
    """.trimIndent()

  override fun getYamlCollector(file: PsiFile, editor: Editor, sink: InlayHintsSink): InlayHintsCollector? {
    ensureListenersStarted(file.project)
    // While the API provider is not initialized, this pass returns no collector, so no pod-status
    // hints are shown.
    if (!KubernetesApiProvider.getInstance(file.project).initialized) {
      return null
    }
    return PodStatusesInlayCollector(coroutineScope(file.project))
  }

  companion object {
    const val PROVIDER_ID = "kubernetes.pod.statuses"
  }
}
