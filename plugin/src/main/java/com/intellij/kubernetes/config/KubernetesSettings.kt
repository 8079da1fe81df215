/*
 * Reads spec sources from the IDE-wide and project settings as scoped items, and writes an edited
 * list back by splitting it on scope. Reading returns resolved absolute paths or URLs. Saving
 * rebuilds each scope's stored list from the items tagged with that scope.
 */
package com.intellij.kubernetes.config

import com.intellij.kubernetes.toAbsolutePathOrUrl
import com.intellij.openapi.project.Project

private const val STATE_NAME = "KubernetesSettings"

/**
 * A path present in both scopes appears only once here, keeping its first position.
 */
fun readEffectiveCrdSpecPathsOrUrls(project: Project): List<String> =
  readEffectiveSpecSources(project)
    .map { it.specSource.pathOrUrl!! }
    .distinct()

fun readEffectiveSpecSources(project: Project): List<SpecSourceItem> {
  val ideSpecs = KubernetesIdeSettings.getInstance().effectiveCrdSpecSources
  val projectSpecs = KubernetesProjectSettings.getInstance(project).effectiveCrdSpecSources
  // IDE items come first, then project items.
  return ideSpecs.map { SpecSourceItem(it, ConfigScope.IDE) } +
         projectSpecs.map { SpecSourceItem(it, ConfigScope.PROJECT) }
}

fun saveSpecSources(project: Project, sourceCollection: List<SpecSourceItem>) =
  saveSpecSources(project, sourceCollection,
                  KubernetesIdeSettings.getInstance().state,
                  KubernetesProjectSettings.getInstance(project).state)

fun saveSpecSources(project: Project, sourceCollection: List<SpecSourceItem>, ideSettingsState: KubernetesOptions, projectSettingsState: KubernetesProjectOptions) {
  saveScopedSpecSources(ideSettingsState.specSources, sourceCollection, ConfigScope.IDE, null)
  // IDE entries are resolved with no project base path; project entries are resolved against the
  // project base path.
  saveScopedSpecSources(projectSettingsState.specSources, sourceCollection, ConfigScope.PROJECT, project)
}

private fun saveScopedSpecSources(
  specSources: MutableList<SpecSource>,
  sources: List<SpecSourceItem>,
  configScope: ConfigScope,
  project: Project?
) {
  // The stored list is fully replaced, so items the user removed disappear.
  specSources.clear()
  sources.asSequence()
    .filter { it.specSource.pathOrUrl.isNullOrBlank().not() }
    .filter { it.scope == configScope }
    .distinctBy { it.specSource }
    .forEach {
      specSources += SpecSource(toAbsolutePathOrUrl(project?.basePath, it.specSource.pathOrUrl, true))
    }
}
