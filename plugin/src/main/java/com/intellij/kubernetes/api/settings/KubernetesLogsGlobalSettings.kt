/*
 * Application-wide log highlighting settings persisted to kubernetes-settings.xml without roaming.
 * The state holds a mutable list of patterns; the property exposes that list and replaces its
 * contents in place, and initialization seeds error, warning and info defaults whenever the loaded
 * list is empty.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync

@State(
  name = "KubernetesHighlightersLogsSettings",
  storages = [Storage(value = "kubernetes-settings.xml", roamingType = RoamingType.DISABLED)]
)
@Service(Service.Level.APP)
class KubernetesLogsGlobalSettings : SimplePersistentStateComponent<KubernetesLogsGlobalSettings.LogsState>(KubernetesLogsGlobalSettings.LogsState()) {
  companion object {
    @JvmStatic
    fun getInstance(): KubernetesLogsGlobalSettings = service<KubernetesLogsGlobalSettings>()

    @JvmStatic
    suspend fun getInstanceAsync(): KubernetesLogsGlobalSettings = serviceAsync<KubernetesLogsGlobalSettings>()
  }

  internal var logsHighlighters: List<LogHighlightingPattern>
    get() = state.logsHighlighters
    set(value) {
      // Contents are replaced rather than the list reassigned, keeping the list instance owned by
      // the state.
      state.logsHighlighters.clear()
      state.logsHighlighters.addAll(value)
    }

  override fun initializeComponent() {
    super.initializeComponent()
    // A list the user emptied also gets the three defaults back on the next initialization.
    if (state.logsHighlighters.isEmpty()) {
      state.logsHighlighters.add(DefaultSettingsStoreItems.error)
      state.logsHighlighters.add(DefaultSettingsStoreItems.warning)
      state.logsHighlighters.add(DefaultSettingsStoreItems.info)
    }
  }

  class LogsState : BaseState() {
    /**
     * BaseState's list() delegate makes this list part of the persisted state.
     */
    internal var logsHighlighters: MutableList<LogHighlightingPattern> by list()
  }
}
