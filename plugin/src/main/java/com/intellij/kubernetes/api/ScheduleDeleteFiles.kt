/*
 * Turns the files into paths with withIOCopyIfNeeded, then has the cluster's executor delete their
 * resources in the current context.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.view.execution.withIOCopyIfNeeded
import com.intellij.openapi.vfs.VirtualFile

/**
 * deletes the resources described in VirtualFile from the current context
 */
internal suspend fun KubernetesApiModel.scheduleDeleteFiles(virtualFiles: List<VirtualFile>) {
  withIOCopyIfNeeded(virtualFiles) { paths ->
    awaitClusterConfiguredAndGetExecutor().delete(currentContextObject, paths)
    // Refreshes the model only when the global setting asks for it.
    if (KubernetesApiGlobalSettings.getInstance().refreshResourcesAfterActionConfig) {
      refresh()
    }
  }
}
