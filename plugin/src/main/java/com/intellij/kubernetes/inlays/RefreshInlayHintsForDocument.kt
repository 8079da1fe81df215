/*
 * Refreshes inlay hints for the file that holds the given YAML document, passing its own fixed key
 * string to refreshInlayHintsForFile.
 */
package com.intellij.kubernetes.inlays

import com.intellij.openapi.project.Project
import org.jetbrains.yaml.psi.YAMLDocument

fun refreshInlayHintsForDocument(project: Project, document: YAMLDocument) =
  refreshInlayHintsForFile(project, document.containingFile, "KubernetesPodStatusesInlayProvider.kubernetesObjectComputed")
