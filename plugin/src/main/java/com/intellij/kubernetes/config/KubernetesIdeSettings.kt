/*
 * Application-wide Kubernetes options persisted by the platform. The class also derives a cleaned
 * list of custom resource spec sources from the stored list.
 */
package com.intellij.kubernetes.config

import com.intellij.kubernetes.api.settings.STATE_STORAGE
import com.intellij.kubernetes.toAbsolutePathOrUrl
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import org.jetbrains.annotations.TestOnly

/**
 * Old storage files are marked deprecated: they are still read so earlier values carry over, while
 * new writes go to other.xml.
 */
@State(name = "KubernetesSettings",
  category = SettingsCategory.TOOLS,
  storages = [
  Storage(STATE_STORAGE, deprecated = true),
  Storage(value = "kubernetes-ide-settings.xml", deprecated = true),
  Storage(value = "other.xml")
])
class KubernetesIdeSettings : SimplePersistentStateComponent<KubernetesOptions>(KubernetesOptions()) {

  companion object {
    fun getInstance(): KubernetesIdeSettings = service()
  }

  /**
   * Recomputed on each access. Duplicates are dropped first, then blank or null paths are removed,
   * and each remaining path is passed through toAbsolutePathOrUrl. For example, sources "a", "a"
   * and " " yield a single entry built from "a".
   */
  val effectiveCrdSpecSources
    get() = state.specSources
      .asSequence()
      .distinct()
      .filterNot { source -> source.pathOrUrl.isNullOrBlank() }
      .map { source -> SpecSource(toAbsolutePathOrUrl(null, source.pathOrUrl, true)) }
      .toList()

  @TestOnly
  fun resetSpecs() {
    state.specSources.clear()
  }

}
