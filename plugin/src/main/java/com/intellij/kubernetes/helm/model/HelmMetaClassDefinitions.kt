/*
 * Helpers for the Helm dependency meta classes: a strict semantic-version pattern, resolution of a
 * dependency's repository, and a view of a chart's local dependencies as hub chart entries.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.dependencies.dto.HubChartDto
import com.intellij.openapi.components.service
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * The pattern is anchored to the whole string and requires major.minor.patch, with an optional
 * dot-separated prerelease after "-" and build metadata after "+". Numeric parts may not have
 * leading zeros, so 1.02.0 fails while 1.2.0-rc.1+b5 passes.
 */
internal val semVerRegex =
  Regex("^(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)(?:-((?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*)(?:\\.(?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*))*))?(?:\\+([0-9a-zA-Z-]+(?:\\.[0-9a-zA-Z-]+)*))?\$")


// Remote repository from the "repository" key, otherwise the local chart of the enclosing directory
internal fun getRepoFromDependencyMapping(dependencyMapping: YAMLMapping): HelmDependencyRepository? {
  val keyValue = dependencyMapping.getKeyValueByKeyIgnoreSpaces("repository")
  if (keyValue != null) {
    var repository: String? = keyValue.getEffectiveValueText()
    // A present but blank value becomes null before the remote lookup, so whitespace is treated
    // like no URL.
    if (repository.isNullOrBlank()) {
      repository = null
    }
    return HelmDependencyRepository.getRemote(keyValue.project, repository)
  }
  val manager = dependencyMapping.project.service<ChartManager>()
  // Without a backing file there is no directory in which to find a chart, so null is returned.
  val parentDir = dependencyMapping.getVfsFile()?.parent ?: return null
  return HelmDependencyRepository.getLocal(manager.findChartByBaseDir(parentDir))
}

val Chart.localRepositoryChartsAsHubCharts: Collection<HubChartDto>
  get() {
    // Local charts without dependency info are skipped, and each remaining name gets a "local/"
    // prefix, so nginx becomes local/nginx.
    return this.localRepositoryCharts
      .mapNotNull { c -> c.dependencyInfo }
      .map { d -> HubChartDto("local/${d.name}", d.version) }
  }
