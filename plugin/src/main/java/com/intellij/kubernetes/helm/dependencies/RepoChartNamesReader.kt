/*
 * Function object that reads chart names from a virtual file via readChartNames.
 */
package com.intellij.kubernetes.helm.dependencies

import com.intellij.kubernetes.helm.dependencies.dto.readChartNames
import com.intellij.openapi.vfs.VirtualFile

internal object RepoChartNamesReader : (VirtualFile) -> List<String> {
  override fun invoke(file: VirtualFile): List<String> = readChartNames(file)
}
