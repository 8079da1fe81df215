/*
 * Opens the dialog for adding Kubernetes contexts. It saves open documents and refreshes the
 * project's kubeconfig state under a modal progress bar. It then offers the contexts already
 * known, together with contexts read from extra files in the default kubeconfig directory. The
 * directory scan runs on the IO dispatcher inside readContexts, and its contexts and kubeConfig go
 * to ContextsTreeDialog.
 */
package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.kubernetes.KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.KubeConfigPathProvider
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.util.ThreeState
import java.nio.file.Files
import kotlin.io.path.listDirectoryEntries
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class KubernetesAddContextAction: KubernetesAddContextActionBase() {
  override fun actionPerformed(e: AnActionEvent) {
    // Unsaved editor changes are written to disk first, so the refresh below sees them.
    FileDocumentManager.getInstance().saveAllDocuments()
    val project = e.project!!
    // Blocks behind a modal progress until the refresh completes, so actualState read below is up
    // to date.
    runWithModalProgressBlocking(project, message("k8s.config.progress.title.refreshing.config.files")) {
      KubernetesApiProvider.getInstance(project).refreshConfiguration().await()
    }
    ACTION_TRIGGERED_EVENT.log(project, "add-context")
    val availableContexts = KubernetesApiProvider.getInstance(project).actualState.availableContexts
    val additionalContexts = readContexts(project) {
      withContext(Dispatchers.IO) {
        val defaultDirPath = KubeConfigPathProvider.getDefaultDirectoryPath()
          .takeIf { Files.isDirectory(it) }
        val defaultDirFiles = defaultDirPath?.listDirectoryEntries()?.filter { Files.isRegularFile(it) }
        // Keeps only regular files in the default directory that are not already default paths; a
        // missing directory gives an empty list.
        val defaultDirNotDefaultFiles = defaultDirFiles.orEmpty() - KubeConfigPathProvider.getService().defaultPaths
        // Files the virtual file system cannot resolve are dropped.
        defaultDirNotDefaultFiles.mapNotNull { VirtualFileManager.getInstance().findFileByNioPath(it) }
      }
    }
    ContextsTreeDialog(project, availableContexts + additionalContexts.contexts.values, additionalContexts.kubeConfig, ThreeState.NO).showAndGet()
  }
}
