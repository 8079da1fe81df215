package com.intellij.kubernetes.view.execution

import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates a temp file, runs the action on it, and deletes it afterwards on the IO dispatcher.
 */
private suspend fun <T> withTempPath(prefix: String, suffix: String, action: suspend (Path) -> T): T {
  return withContext(Dispatchers.IO) {
    val tempPath = Files.createTempFile(prefix, suffix)
    try {
      action(tempPath)
    }
    finally {
      // Runs even when the action throws or is cancelled.
      Files.delete(tempPath)
    }
  }
}
