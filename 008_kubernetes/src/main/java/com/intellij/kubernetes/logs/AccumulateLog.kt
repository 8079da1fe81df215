/*
 * Adds a log to the given accumulator set and also queues it on the model's pattern-processing
 * channel.
 */
package com.intellij.kubernetes.logs

import java.util.concurrent.ConcurrentSkipListSet

internal suspend fun KubernetesFastLogProvider.accumulateLog(log: KubernetesContextLog,
                                                             acc: ConcurrentSkipListSet<KubernetesContextLog>) {
  acc.add(log)
  stateManager.apiModel.logsToProcessPatterns.send(log)
}
