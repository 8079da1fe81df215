/*
 * Application-wide persisted settings holding the list of log highlighting patterns, stored in
 * kubernetes-settings.xml with roaming disabled. Callers read and write the list through
 * logsHighlighters. That property copies each pattern in both directions, so callers never hold
 * the stored instances. On initialization, an empty stored list is seeded with the default
 * patterns.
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
import org.jetbrains.annotations.ApiStatus
import kotlin.jvm.JvmStatic

@Service(Service.Level.APP)
@State(name = "KubernetesHighlightersLogsSettings", storages = [Storage("kubernetes-settings.xml", roamingType = RoamingType.DISABLED)])
@ApiStatus.Internal
class KubernetesLogsGlobalSettings : SimplePersistentStateComponent<KubernetesLogsGlobalSettings.LogsState>(LogsState()) {

  companion object {
    @JvmStatic
    val instance: KubernetesLogsGlobalSettings get() = service()

    @JvmStatic
    suspend fun getInstanceAsync(): KubernetesLogsGlobalSettings = serviceAsync()
  }

  class LogsState : BaseState() {
    @set:ApiStatus.Internal
    var _logsHighlighters: MutableList<LogHighlightingPattern> by list()
  }

  var logsHighlighters: List<LogHighlightingPattern>
    get() = state._logsHighlighters.map { it.copy() }
    set(value) {
      state._logsHighlighters.clear()
      state._logsHighlighters.addAll(value.map { it.copy() })
    }

  /**
   * Runs after persisted state is loaded. If a user saved an empty list, the defaults come back at
   * the next start.
   */
  override fun initializeComponent() {
    super.initializeComponent()
    if (state._logsHighlighters.isEmpty()) {
      state._logsHighlighters = kubernetesLogsHighlightingPatterns.toMutableList()
    }
  }
}
