/*
 * Reads and writes the CRD spec sources kept at two levels: IDE-wide settings and per-project
 * settings. Reading tags each stored source with its scope and lists IDE entries before project
 * entries. Writing takes such a tagged list, normalises it and replaces both stored lists.
 */
package com.intellij.kubernetes.config

import com.intellij.kubernetes.toAbsolutePathOrUrl
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

private const val STATE_NAME = "KubernetesSettings"

const val K8S_HELP_ID = "Kubernetes"

/**
 * Null paths are dropped, and `distinct` keeps the first occurrence, so a path stored in both
 * scopes appears once, at the IDE entry's position.
 */
fun readEffectiveCrdSpecPathsOrUrls(project: Project): List<String> =
  readEffectiveSpecSources(project)
    .mapNotNull { it.specSource.pathOrUrl }
    .distinct()

internal fun readEffectiveSpecSources(project: Project): List<SpecSourceItem> {
  val ideSpecSources = KubernetesIdeSettings
    .getInstance()
    .specSources
    .map { SpecSourceItem(it, ConfigScope.IDE) }

  val projectSpecSources = KubernetesProjectSettings.getInstance(project)
    .specSources
    .map { SpecSourceItem(it, ConfigScope.PROJECT) }

  return ideSpecSources.plus(projectSpecSources)
}

internal fun updateSpecSources(project: Project, sourceCollection: List<SpecSourceItem>) {
  val newIdeSpecSources: MutableList<SpecSource> = mutableListOf()
  val newProjectSpecSources: MutableList<SpecSource> = mutableListOf()

  // Null or blank paths are discarded. Each remaining path is resolved through
  // `toAbsolutePathOrUrl` against the project base path, then routed to the list for its scope.
  sourceCollection
    .asSequence()
    .filter { !it.specSource.pathOrUrl.isNullOrBlank() }
    .distinct()
    .map { Pair(it.scope, SpecSource(toAbsolutePathOrUrl(project.basePath, it.specSource.pathOrUrl, true))) }
    .forEach {
      when (it.first) {
        ConfigScope.IDE -> newIdeSpecSources.add(it.second)
        ConfigScope.PROJECT -> newProjectSpecSources.add(it.second)
      }
    }

  // Both stores are overwritten, so a scope with no entries in the input ends up empty.
  service<KubernetesIdeSettings>().specSources = newIdeSpecSources
  project.service<KubernetesProjectSettings>().specSources = newProjectSpecSources
}
