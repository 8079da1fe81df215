/*
 * Refreshes inlay hints for the file's own project and file, under a fixed key string.
 */
package com.intellij.kubernetes.inlays

import com.intellij.psi.PsiFile

internal fun refreshInlayHintsForDeploymentCounts(file: PsiFile) =
  refreshInlayHintsForFile(file.project, file, "KubernetesPodStatusesInlayProvider.deploymentCountsComputed")
