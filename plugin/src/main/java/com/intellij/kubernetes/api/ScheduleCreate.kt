package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import java.nio.file.Files
import java.nio.file.Path

/**
 * writes the content from append to the temp path and creates from it in the current context
 */
internal suspend fun KubernetesApiModel.scheduleCreate(append: (Appendable) -> Unit, tempPath: Path) {
  // The writer is closed before create runs, so the file is flushed and complete when read.
  Files.newBufferedWriter(tempPath).use { append.invoke(it) }
  awaitClusterConfiguredAndGetExecutor().create(currentContextObject, tempPath)
  // Refresh only when the global setting enables it after an action.
  if (KubernetesApiGlobalSettings.getInstance().refreshResourcesAfterActionConfig) {
    refresh()
  }
}
