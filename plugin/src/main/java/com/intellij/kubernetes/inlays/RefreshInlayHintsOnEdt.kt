/*
 * Runs a document's inlay hint refresh on the event dispatch thread and suspends the caller until
 * that refresh finishes.
 */
package com.intellij.kubernetes.inlays

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.yaml.psi.YAMLDocument

internal suspend fun refreshInlayHintsOnEdt(project: Project, document: YAMLDocument) =
  withContext(Dispatchers.EDT) {
    refreshInlayHintsForDocument(project, document)
  }
