/*
 * Decides whether a file is a kubeconfig and refreshes files in the virtual file system.
 * isKubeConfig checks for an exact match in the provider's list of kubeconfig files.
 * isLikeKubeConfig only checks the word index for typical kubeconfig words.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.cache.CacheManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.UsageSearchContext
import com.intellij.util.Plow

internal val LOG = Logger.getInstance(FileTypeOverrider::class.java)

/**
 * PSI without a backing virtual file is never treated as a kubeconfig.
 */
fun PsiFile.isKubeConfig(): Boolean = virtualFile?.isKubeConfig(project) ?: false

fun VirtualFile.isKubeConfig(project: Project): Boolean =
    !isDirectory && KubernetesApiProvider.getInstance(project).getKubeConfigFiles().contains(this)

fun isLikeKubeConfig(project: Project, file: VirtualFile?): Boolean {
    if (file == null) return false
    // Binary files are never searched.
    if (file.fileType.isBinary) return false

    // The search scope is just this file, so a match means the index holds all four words in its
    // plain text.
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

suspend fun markDirtyAndRefresh(files: Collection<VirtualFile>, async: Boolean = true) {
    // blockingContext lets this blocking refresh run from suspend code; with async true it may
    // return before the refresh ends.
    blockingContext {
        VfsUtil.markDirtyAndRefresh(async, false, false, *files.toTypedArray())
    }
}
