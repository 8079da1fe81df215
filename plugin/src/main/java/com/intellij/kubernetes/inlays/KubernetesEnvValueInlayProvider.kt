/*
 * Registers, under the id kubernetes.env.values, a hints provider for YAML files. For each file it
 * makes sure the project's listeners are started, then hands collection to an
 * EnvValueInlayCollector bound to the project's coroutine scope.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

/** Shows and copies the values that env entries take from ConfigMaps and Secrets of the cluster. */
class KubernetesEnvValueInlayProvider : KubernetesYamlInlayProviderBase() {
  override val providerId get() = PROVIDER_ID
  override val providerDisplayName: String get() = KubernetesBundle.message("KubernetesEnvValueInlayProvider.provider.name")

  override fun getYamlCollector(file: PsiFile, editor: Editor, sink: InlayHintsSink): InlayHintsCollector {
    // Runs on every request for a collector, before the collector is made.
    ensureListenersStarted(file.project)
    return EnvValueInlayCollector(coroutineScope(file.project))
  }

  companion object {
    const val PROVIDER_ID = "kubernetes.env.values"
  }
}
