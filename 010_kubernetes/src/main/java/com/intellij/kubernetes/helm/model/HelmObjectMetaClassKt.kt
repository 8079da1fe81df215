@file:JvmName("HelmObjectMetaClassKt")

package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.dependencies.dto.RepoChartDto

fun HelmDependencyRepository.getCharts(chartName: String): Collection<RepoChartDto>? {
  val url = getOrFindUrl()
  // Null when no URL can be found, so callers can tell "unknown repository" apart from "no
  // charts".
  return url?.let {
    HelmIndex.getInstance().getChartsFromRepo(chartName, it)
  }
}

fun HelmDependencyRepository.getChartNames(): Collection<String>? {
  return getOrFindUrl()?.let { HelmIndex.getInstance().getChartNamesFromRepo(it) }
}

// Uses the explicitly specified URL, otherwise looks up an added repository by alias
fun HelmDependencyRepository.getOrFindUrl(): String? {
  if (specifiedUrl != null) return specifiedUrl
  // With no added repositories known, the lookup ends early with null.
  val repos = HelmIndex.getInstance().getAddedRepos() ?: return null
  // Takes the first repository whose name equals the alias exactly; no match gives null.
  val repo = repos.find { repo -> repo.name == alias }

  return repo?.url
}

private val semVerRegex = (
    // major.minor.patch
    "^(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)" +
    // optional pre-release: dot-separated identifiers after '-'
    "(?:-((?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*)(?:\\.(?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*))*))?" +
    // optional build metadata: dot-separated alphanumeric and dash identifiers after '+'
    "(?:\\+([0-9a-zA-Z-]+(?:\\.[0-9a-zA-Z-]+)*))?$").toRegex()
