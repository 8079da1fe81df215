/*
 * Holds application-wide Kubernetes options that the platform persists to other.xml, while still
 * reading the two deprecated files. Callers get the single instance through getInstance and read
 * or replace specSources, which cleans the list on every write.
 */
package com.intellij.kubernetes.config

import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

@State(
  name = "KubernetesSettings",
  storages = [
    Storage("kubernetes-settings.xml", deprecated = true),
    Storage("kubernetes-ide-settings.xml", deprecated = true),
    Storage("other.xml")
  ],
  category = SettingsCategory.TOOLS
)
class KubernetesIdeSettings :
  SimplePersistentStateComponent<KubernetesOptions>(KubernetesOptions()) {

  var specSources: List<SpecSource>
    get() = state.specSources
    set(value: List<SpecSource>) {
      // Returns early when the new list equals the stored one, leaving state untouched.
      if (value == state.specSources) return
      state.specSources.clear()
      // Drops entries whose path is null or blank and keeps only the first of equal entries, so
      // assigning [a, a, blank] stores [a].
      state.specSources.addAll(value.asSequence().filterNot { spec -> spec.pathOrUrl.isNullOrBlank() }.distinct())
    }

  companion object {

    fun getInstance(): KubernetesIdeSettings {
      return service<KubernetesIdeSettings>()
    }

  }
}
