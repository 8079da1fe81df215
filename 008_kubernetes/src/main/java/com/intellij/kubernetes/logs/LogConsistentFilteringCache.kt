/*
 * Stores only logs accepted by the filter model, so the time range widens only from the kept logs.
 */
package com.intellij.kubernetes.logs

class LogConsistentFilteringCache(val filteringModel: KubernetesLogFilterModel) : LogConsistentCache() {
  override fun plusAssign(newLogs: Collection<KubernetesContextLog>) {
    val filteredLogs = newLogs.filter { filteringModel.apply(it) }
    super.plusAssign(filteredLogs)
  }
}
