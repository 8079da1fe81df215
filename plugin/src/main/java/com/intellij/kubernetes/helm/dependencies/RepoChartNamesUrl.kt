/*
 * Maps a chart-names file to its virtual file URL string.
 */
package com.intellij.kubernetes.helm.dependencies

import com.intellij.openapi.vfs.VirtualFile

internal object RepoChartNamesUrl : (VirtualFile) -> String {
  override fun invoke(file: VirtualFile): String = file.url
}
