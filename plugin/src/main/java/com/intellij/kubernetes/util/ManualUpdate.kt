/*
 * Runs the given get function once and returns its result unchanged.
 */
package com.intellij.kubernetes.util

private suspend fun <T> manualUpdate(
  kubectlGet: suspend () -> T
): T {
  return kubectlGet()
}
