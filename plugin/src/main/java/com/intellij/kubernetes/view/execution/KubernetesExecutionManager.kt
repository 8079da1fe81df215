/*
 * These helpers give suspend actions a real file-system Path for a virtual file. If the virtual
 * file system exposes an NIO path, that path is used directly; otherwise the content is copied
 * into a temporary file that is deleted once the action ends. The list variant recurses head
 * first, nesting one scope per file. This keeps every temporary copy alive until the action on the
 * whole list returns, and the paths stay in input order.
 */
package com.intellij.kubernetes.view.execution

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.FList
import com.intellij.util.containers.headTailOrNull
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun <T> withTempPath(prefix: String, suffix: String?, action: suspend (Path) -> T): T {
  return withContext(Dispatchers.IO) {
    val tempPath = Files.createTempFile(prefix, suffix)
    try {
      action(tempPath)
    }
    finally {
      // This runs whether the action returns or throws, so the temporary file is removed after
      // every call.
      Files.delete(tempPath)
    }
  }
}

internal suspend fun <T> withIOCopyIfNeeded(virtualFile: VirtualFile, action: suspend (Path) -> T): T {
  val path = virtualFile.fileSystem.getNioPath(virtualFile)
  return if (path != null) action(path)
  else withIOCopy(virtualFile, action)
}

internal suspend fun <T> withIOCopyIfNeeded(virtualFiles: List<VirtualFile>, action: suspend (FList<Path>) -> T): T {
  val headAndTail = virtualFiles.headTailOrNull()
  return if (headAndTail == null) action(FList.emptyList())
  else withIOCopyIfNeeded(headAndTail.first) { path ->
    withIOCopyIfNeeded(headAndTail.second) { files ->
      action(files.prepend(path))
    }
  }
}

private suspend fun <T> withIOCopy(virtualFile: VirtualFile, action: suspend (Path) -> T): T =
  withTempPath(virtualFile.nameWithoutExtension, virtualFile.extension?.let { ".$it" }) { path ->
    virtualFile.inputStream.use { inputStream ->
      Files.copy(inputStream, path, StandardCopyOption.REPLACE_EXISTING)
    }
    action(path)
  }
