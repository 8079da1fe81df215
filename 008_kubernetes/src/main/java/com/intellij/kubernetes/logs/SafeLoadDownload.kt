/*
 * Runs the given scroll action directly, with nothing around it.
 */
package com.intellij.kubernetes.logs

internal suspend fun KubernetesFastLogProvider.runSafeLoadDownload(doScroll: suspend () -> Unit) {
  doScroll()
}
