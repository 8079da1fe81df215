/*
 * Function object that reads repository charts for a cache key, passing its content file and chart
 * name to readRepoCharts.
 */
package com.intellij.kubernetes.helm.dependencies

import com.intellij.kubernetes.helm.dependencies.dto.RepoChartDto
import com.intellij.kubernetes.helm.dependencies.dto.readRepoCharts

internal object RepoChartsCacheReader : (HelmIndex.RepoChartsCacheKey) -> List<RepoChartDto> {
  override fun invoke(it: HelmIndex.RepoChartsCacheKey): List<RepoChartDto> = it.run { readRepoCharts(contentFile, chartName) }
}
