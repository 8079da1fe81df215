/*
 * Reads and writes custom resource definition (CRD) spec sources that are split between IDE-wide
 * and project settings. Reading tags each stored source with its scope and lists IDE items before
 * project items. Saving takes one combined list and splits it back into the two stored states by
 * scope.
 */
package com.intellij.kubernetes.config

import com.intellij.kubernetes.toAbsolutePathOrUrl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil

fun readEffectiveCrdSpecPathsOrUrls(project: Project): List<String> =
  readEffectiveSpecSources(project).map { it.specSource.pathOrUrl!! }.distinct()

fun readEffectiveSpecSources(project: Project): List<SpecSourceItem> {
  val ideSpecs = KubernetesIdeSettings.getInstance().getEffectiveCrdSpecSources()
  val projectSpecs = KubernetesProjectSettings.getInstance(project).getEffectiveCrdSpecSources()
  val ideItems = ideSpecs.map { SpecSourceItem(it, ConfigScope.IDE) }
  val projectItems = projectSpecs.map { SpecSourceItem(it, ConfigScope.PROJECT) }
  return ideItems + projectItems
}

fun saveSpecSources(project: Project, sourceCollection: List<SpecSourceItem>) {
  saveSpecSources(project, sourceCollection, KubernetesIdeSettings.getInstance().state, KubernetesProjectSettings.getInstance(project).state)
}

fun saveSpecSources(
  project: Project,
  sourceCollection: List<SpecSourceItem>,
  ideSettingsState: KubernetesOptions,
  projectSettingsState: KubernetesProjectOptions
) {
  // Replaces the stored sources with the non-blank, distinct ones of the given scope, made absolute
  fun save(specSources: MutableList<SpecSource>, sources: List<SpecSourceItem>, configScope: ConfigScope, project: Project?) {
    // Clearing first makes each save a full replacement, not a merge.
    specSources.clear()
    sources
      .asSequence()
      .filter { !StringUtil.isEmptyOrSpaces(it.specSource.pathOrUrl) && it.scope == configScope }
      .distinctBy { it.specSource }
      .map { SpecSource(toAbsolutePathOrUrl(project?.basePath, it.specSource.pathOrUrl, true)) }
      .let {
        specSources.addAll(it)
      }
  }

  // IDE-scope sources get no project, so no project base path is passed when they are made
  // absolute.
  save(ideSettingsState.specSources, sourceCollection, ConfigScope.IDE, null)
  save(projectSettingsState.specSources, sourceCollection, ConfigScope.PROJECT, project)
}
