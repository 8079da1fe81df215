/*
 * Maps a charts cache key to its content file's modification stamp.
 */
package com.intellij.kubernetes.helm.dependencies

internal object RepoChartsCacheModificationStamp : (HelmIndex.RepoChartsCacheKey) -> Long {
  override fun invoke(it: HelmIndex.RepoChartsCacheKey): Long = it.contentFile.modificationStamp
}
