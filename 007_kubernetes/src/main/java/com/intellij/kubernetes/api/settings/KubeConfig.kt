/*
 * Decides whether a file is a kubeconfig, either strictly through project settings and the backend
 * API provider or loosely through the word index, and marks files dirty before queueing a VFS
 * refresh. The strict check needs the backend provider, while the loose check needs only the index
 * and the file scope.
 */
@file:JvmName("KubeConfig")

package com.intellij.kubernetes.api.settings

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.contextModality
import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.RefreshQueue
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.cache.CacheManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.UsageSearchContext
import com.intellij.util.Plow
import kotlinx.coroutines.yield
import org.jetbrains.annotations.ApiStatus
import kotlin.coroutines.coroutineContext

private val LOG = logger<FileTypeOverrider>()

val PsiFile.isKubeConfig get() = virtualFile?.isKubeConfig(project) ?: false

@ApiStatus.Internal
fun VirtualFile.isKubeConfig(project: Project): Boolean {
  // If the provider is not the backend type, a warning is logged and the result is not a provider,
  // so the check on the next line yields false.
  val backendApiProvider = KubernetesApiProvider.getInstance(project) as? KubernetesApiProvider ?: run {
    fileLogger().warn("Backend KubernetesApiProvider is required inside `isKubeConfig`, but it seems that the code is called on the client side. Consider implementing missing methods in the KubernetesApiProviderInterface or refactoring the calling code to use already existing one")
  }
  val apiProviderCheck = (backendApiProvider as? KubernetesApiProvider)?.isKubeConfigFile(this) ?: false
  // The provider check has already run at this point, so these conditions only combine it with
  // cheaper file and settings tests.
  return !isDirectory
         && !fileType.isBinary
         && !KubernetesApiProjectSettings.getInstance(project).isMarkedNonKubeConfig(this)
         && apiProviderCheck
}

fun isLikeKubeConfig(project: Project, file: VirtualFile?): Boolean {
  if (file == null) return false
  if (file.fileType.isBinary) return false

  // The index returns files holding all four words in plain text, limited to this one file. A YAML
  // file with "apiVersion: v1" and "kind: Config" matches, and one without "Config" does not.
  return Plow.of { processor ->
    CacheManager.getInstance(project).processVirtualFilesWithAllWords(
      setOf("apiVersion", "v1", "kind", "Config"),
      UsageSearchContext.IN_PLAIN_TEXT,
      GlobalSearchScope.fileScope(project, file),
      true,
      processor
    )
  }.find { it == file } != null
}

@ApiStatus.Internal
suspend fun markDirtyAndRefresh(files: Collection<VirtualFile>, async: Boolean = false) {
  if (!async) {
    // A synchronous refresh first yields once if the caller holds read access.
    yieldReadLock()
  }
  // The modality is read from the caller's coroutine context so the queued refresh runs under it,
  // and the overload without modality is used when it is null.
  val modality = coroutineContext.contextModality()
  val filesToRefresh = VfsUtil.markDirty(false, false, *files.toTypedArray())
  // If nothing was marked dirty, no refresh is queued, though the refresh below is passed the
  // original files.
  if (filesToRefresh.isEmpty()) return

  if (modality != null) {
    RefreshQueue.getInstance().refresh(async, false, null, modality, files)
  }
  else {
    RefreshQueue.getInstance().refresh(async, false, null, files)
  }
}

private suspend fun yieldReadLock() {
  if (ApplicationManager.getApplication().isReadAccessAllowed) {
    yield()
  }
}
