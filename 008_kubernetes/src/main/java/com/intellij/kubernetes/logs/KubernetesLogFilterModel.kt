/*
 * Extends the text filter with log-pattern clusters. A log passes only if the base filter accepts
 * it and the pattern check passes. getUpdatesFlow emits whenever the settings or either pattern
 * list changes, and clearFilters resets all three.
 */
package com.intellij.kubernetes.logs

import com.intellij.kubernetes.logs.pattern.matching.LogCluster
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.merge

internal class KubernetesLogFilterModel(
  stateManager: KubernetesLogStateManager
) : KubernetesTextFilterModel(stateManager) {
  internal val selectedPatterns: MutableStateFlow<List<LogCluster>> = MutableStateFlow(listOf())
  internal val excludedPatterns: MutableStateFlow<List<LogCluster>> = MutableStateFlow(listOf())

  override fun clearFilters() {
    super.clearFilters()
    selectedPatterns.value = listOf()
    excludedPatterns.value = listOf()
  }

  /**
   * An exclusion always wins, and an empty selection accepts everything. For example, a message
   * fitting both an excluded and a selected cluster is rejected.
   */
  private fun applyPatterns(message: String): Boolean =
    if (excludedPatterns.value.any { it.fitsCluster(message) }) false
    else if (selectedPatterns.value.isEmpty()) true
    else selectedPatterns.value.any { it.fitsCluster(message) }

  override fun apply(log: KubernetesContextLog): Boolean =
    super.apply(log) && applyPatterns(log.message)

  fun getUpdatesFlow() = merge(
    settingsFlow,
    excludedPatterns,
    selectedPatterns
  )
}
