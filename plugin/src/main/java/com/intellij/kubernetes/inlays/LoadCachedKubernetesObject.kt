/*
 * Reads a YAML document's text under a read action, parses it into a Kubernetes object and returns
 * it, while a separately launched coroutine restarts inlay hints on EDT.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.daemon.impl.InlayHintsPassFactoryInternal
import com.intellij.kubernetes.view.mappers.yamlToKubernetesObject
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.yaml.psi.YAMLDocument

/**
 * Parses the [document] into a Kubernetes object and then restarts the inlay hints update on EDT.
 */
internal suspend fun loadCachedKubernetesObject(scope: CoroutineScope, document: YAMLDocument, project: Project): KubernetesObject? {
  // PSI text is read under the read lock; parsing runs after the lock is released.
  val text = readAction { document.text }
  val kubernetesObject = yamlToKubernetesObject(text)
  // Launched, not awaited: the result, possibly null, is returned before the restart runs.
  scope.launch {
    withContext(Dispatchers.EDT) {
      InlayHintsPassFactoryInternal.restartDaemonUpdatingHints(project, "KubernetesPodStatusesInlayProvider.kubernetesObjectComputed")
    }
  }
  return kubernetesObject
}
