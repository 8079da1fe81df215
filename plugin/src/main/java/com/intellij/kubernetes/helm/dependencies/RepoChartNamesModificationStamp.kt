/*
 * Maps a chart-names file to its virtual file modification stamp.
 */
package com.intellij.kubernetes.helm.dependencies

import com.intellij.openapi.vfs.VirtualFile

internal object RepoChartNamesModificationStamp : (VirtualFile) -> Long {
  override fun invoke(file: VirtualFile): Long = file.modificationStamp
}
