/*
 * Suspends until the given job finishes; a null job returns immediately.
 */
package com.intellij.kubernetes.logs

import kotlinx.coroutines.Job

internal suspend fun KubernetesFastLogProvider.awaitScrollNLogsUpRequest(scrollNLogsUpRequest: Job?) {
  scrollNLogsUpRequest?.join()
}
