/*
 * Holds Kubernetes settings for the whole application, persisted under one state name, and exposes
 * the configured CRD spec sources in a cleaned form.
 */
package com.intellij.kubernetes.config

import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import org.jetbrains.annotations.TestOnly

/**
 * The two deprecated files are still read so older settings load, while new writes go only to
 * other.xml.
 */
@State(
  name = "KubernetesSettings",
  storages = [
    Storage(value = "kubernetes-settings.xml", deprecated = true),
    Storage(value = "kubernetes-ide-settings.xml", deprecated = true),
    Storage(value = "other.xml")],
  category = SettingsCategory.TOOLS
)
class KubernetesIdeSettings : SimplePersistentStateComponent<KubernetesOptions>(KubernetesOptions()) {

  companion object {
    val instance: KubernetesIdeSettings
      get() = service()
  }

  /**
   * Removes duplicate entries by their equality, then drops those with a null or blank path, and
   * wraps each remaining path in a new SpecSource; two equal entries plus one blank one yield a
   * single source.
   */
  val effectiveCrdSpecSources: List<SpecSource> get() = let {
    state.specSources
      .asSequence()
      .distinct()
      .filter { !it.pathOrUrl.isNullOrBlank() }
      .map { SpecSource(it.pathOrUrl) }
      .toList()
  }

  @TestOnly
  fun resetSpecs() {
    state.specSources.clear()
  }

}
