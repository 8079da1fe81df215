package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.dependencies.dto.RepoChartDto
import com.intellij.openapi.project.Project

/**
 * Where the charts of a dependency come from: a remote repository (by URL or by the alias of an
 * added repository) or the charts dir of the chart itself.
 */
interface HelmDependencyRepository {
  val alias: String?

  val specifiedUrl: String?

  /**
   * The versions of the chart the repository serves; null when the repository cannot tell.
   */
  fun getDependencyCharts(chartName: String): Collection<RepoChartDto>?

  fun getDependencyNames(): Collection<String>?

  companion object {
    fun getRemote(project: Project, repoUrl: String?): RemoteHelmDependencyRepository? =
      repoUrl?.let { RemoteHelmDependencyRepository(project, it) }

    fun getLocal(chart: Chart?): HelmDependencyRepository? = chart?.let { LocalHelmDependencyRepository(it) }
  }
}

/**
 * The charts unpacked or packed in the charts dir of a chart.
 */
private class LocalHelmDependencyRepository(private val chart: Chart) : HelmDependencyRepository {
  override val alias: String? get() = null

  override val specifiedUrl: String? get() = null

  override fun getDependencyCharts(chartName: String): Collection<RepoChartDto> =
    chart.subCharts.filter { it.name == chartName }.map { it.dependencyInfo }

  override fun getDependencyNames(): Collection<String> = chart.subCharts.map { it.name }.distinct()
}
