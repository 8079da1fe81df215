package com.intellij.kubernetes.api

import com.intellij.kubernetes.view.execution.withIOCopyIfNeeded
import com.intellij.openapi.vfs.VirtualFile

/**
 * applies the configuration from VirtualFile to the current context
 */
internal suspend fun KubernetesApiModel.scheduleApplyFiles(virtualFiles: List<VirtualFile>) {
  // Files may be copied to disk first so the executor receives real paths.
  withIOCopyIfNeeded(virtualFiles) { paths -> scheduleApplyPaths(paths) }
}
