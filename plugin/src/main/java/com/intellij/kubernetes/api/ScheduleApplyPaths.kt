/*
 * Applies the paths to the current context once the cluster is configured, then refreshes if the
 * global setting asks.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.util.containers.FList
import java.nio.file.Path

/**
 * applies the configuration from Paths to the current context
 */
internal suspend fun KubernetesApiModel.scheduleApplyPaths(paths: FList<Path>) {
  awaitClusterConfiguredAndGetExecutor().apply(currentContextObject, paths)
  // Refresh runs only after apply returns; if apply throws, no refresh happens.
  if (KubernetesApiGlobalSettings.getInstance().refreshResourcesAfterActionConfig) {
    refresh()
  }
}
