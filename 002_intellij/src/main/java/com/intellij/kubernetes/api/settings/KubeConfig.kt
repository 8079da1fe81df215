package com.intellij.kubernetes.api.settings

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

/**
 * One logger shared by this package, named after FileTypeOverrider.
 */
internal val LOG = Logger.getInstance(FileTypeOverrider::class.java)

/**
 * A PSI file with no backing virtual file is never a kubeconfig.
 */
fun PsiFile.isKubeConfig(): Boolean = virtualFile?.isKubeConfig(project) ?: false

fun VirtualFile.isKubeConfig(project: Project): Boolean =
    !isDirectory && KubernetesApiProvider.getInstance(project).getKubeConfigFiles().contains(this)

suspend fun markDirtyAndRefresh(files: Collection<VirtualFile>, async: Boolean = true) {
    blockingContext {
        // Marks the files dirty and refreshes them, non-recursively and without reloading
        // children.
        VfsUtil.markDirtyAndRefresh(async, false, false, *files.toTypedArray())
    }
}
