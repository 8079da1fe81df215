/*
 * Shows a non-modal diff between a local file and the cluster's version of that resource. The
 * parent action supplies the cluster text through applyContent. That text is wrapped in an
 * immutable in-memory copy of the file and diffed against the local file.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.diff.DiffDialogHints
import com.intellij.diff.DiffManager
import com.intellij.diff.DiffRequestFactory
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KubernetesCompareWithClusterAction : KubernetesResourceEditorAction() {

  override fun getPropertyKey() = "action.Kubernetes.CompareWithCluster.text.updated"

  override suspend fun applyContent(project: Project, virtualFile: VirtualFile, document: DocumentEx, content: String) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "compare-with-cluster")
    // The diff request reads file data, so it is built inside a read action.
    val request = readAction {
      DiffRequestFactory.getInstance().createFromFiles(project, virtualFile, createLightImmutableCopy(virtualFile, content))
    }
    // Showing the diff is UI work, so it runs on the EDT only after the request is built.
    withContext(Dispatchers.EDT) {
      DiffManager.getInstance().showDiff(project, request, DiffDialogHints.NON_MODAL)
    }
  }
}
