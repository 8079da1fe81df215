/*
 * Parses a YAML document into a Kubernetes object, then schedules an inlay hint refresh for that
 * document in the caller's scope.
 */
package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.view.mappers.yamlToKubernetesObject
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.yaml.psi.YAMLDocument

internal suspend fun loadKubernetesObject(scope: CoroutineScope, document: YAMLDocument, project: Project): KubernetesObject? =
  yamlToKubernetesObject(readAction { document.text })
    .also {
      // Launched without waiting, so the parse result, or null, returns before the refresh runs;
      // the refresh is scheduled even when parsing gives null.
      scope.launch {
        refreshInlayHintsOnEdt(project, document)
      }
    }
