/*
 * Refreshes inlay hints for a file under the status key string.
 */
package com.intellij.kubernetes.inlays

import com.intellij.psi.PsiFile

fun refreshInlayHintsForStatus(file: PsiFile) =
  refreshInlayHintsForFile(file.project, file, "KubernetesPodStatusesInlayProvider.statusComputed")
