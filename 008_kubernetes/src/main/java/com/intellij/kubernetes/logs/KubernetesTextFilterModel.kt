/*
 * Holds the log text-filter settings (search text, regex flag, match-case flag) in a state flow
 * that callers can read or observe. Every change goes through updateSettings. It swaps the value
 * atomically and logs one usage event for each field that changed. Clearing and the text property
 * are shortcuts that only rewrite the search text. Logs are tested against whatever settings are
 * current at the time of the call.
 */
package com.intellij.kubernetes.logs

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

open class KubernetesTextFilterModel(val stateManager: KubernetesLogStateManager) {
  private val currentFilterSettings = MutableStateFlow(
    KubernetesLogFilterSettings("", useRegex = false, matchCase = false)
  )
  val value get() = currentFilterSettings.value

  /**
   * Runs updateAction in a compare-and-set loop. If another thread changes the value first, the
   * action and its usage logging run again on the fresh value. Returns the value that was
   * replaced, not the new one. Example: changing the text from "a" to "ab" logs only the
   * filter-used event.
   */
  fun updateSettings(updateAction: (KubernetesLogFilterSettings) -> KubernetesLogFilterSettings): KubernetesLogFilterSettings {
    var prevValue: KubernetesLogFilterSettings
    var nextValue: KubernetesLogFilterSettings
    do {
      prevValue = currentFilterSettings.value
      val snapshot = prevValue
      val newSettings = updateAction(snapshot)
      if (newSettings.request != snapshot.request) {
        KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED.log(stateManager.apiModel.project, "logs-log-text-filter-used-action")
      }
      if (newSettings.useRegex != snapshot.useRegex) {
        KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED.log(stateManager.apiModel.project, "logs-log-text-filter-use-regex-selected")
      }
      if (newSettings.matchCase != snapshot.matchCase) {
        KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED.log(stateManager.apiModel.project, "logs-log-text-filter-match-case-selected")
      }
      nextValue = newSettings
    } while (!currentFilterSettings.compareAndSet(prevValue, nextValue))
    return prevValue
  }

  val settingsFlow: Flow<KubernetesLogFilterSettings>
    get() = currentFilterSettings

  open fun clearFilters() {
    updateSettings { it.copy(request = "") }
  }

  /**
   * Writing this goes through updateSettings, so it logs the filter-used event when the text
   * changes.
   */
  internal var text
    get() = currentFilterSettings.value.request
    set(value) { updateSettings { it.copy(request = value) } }


  /**
   * Reads the settings once and tests only the log's message text.
   */
  open fun apply(log: KubernetesContextLog) = value.apply(log.message)
}
