/*
 * Serves the remote API behind the Kubernetes floating toolbar in YAML editors. Each call first
 * resolves the project, file and document from their ids and returns quietly, with false or
 * nothing, if any of them cannot be found. Reload and compare follow the same path: get the YAML
 * PSI file under a read action, find the cluster model for the given context, work out the
 * resource context from the file, then read the resource text from the cluster. Reload writes that
 * text into the document as an undoable command. Compare shows a diff against an in-memory copy
 * holding the cluster text. Visibility calls go straight to the settings backend.
 */
package com.intellij.kubernetes.editor.floatingToolbar

import com.intellij.diff.DiffDialogHints
import com.intellij.diff.DiffManager
import com.intellij.diff.DiffRequestFactory
import com.intellij.diff.requests.ContentDiffRequest
import com.intellij.ide.rpc.DocumentId
import com.intellij.ide.rpc.document
import com.intellij.ide.vfs.VirtualFileId
import com.intellij.ide.vfs.virtualFile
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.actions.createLightImmutableCopy
import com.intellij.kubernetes.view.ui.actions.calculateResourceContext
import com.intellij.kubernetes.view.ui.actions.withWritable
import com.intellij.kubernetes.view.vfs.isKubernetesFile
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.command.execute
import com.intellij.openapi.editor.impl.EditorId
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.impl.VcsBaseContentProviderListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull
import com.intellij.psi.PsiDocumentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.jetbrains.yaml.psi.YAMLFile

internal class KubernetesFloatingToolbarRemoteApiImpl : KubernetesFloatingToolbarRemoteApi {

  override suspend fun isToolbarApplicable(
    projectId: ProjectId,
    editorId: EditorId,
    documentId: DocumentId,
    virtualFileId: VirtualFileId,
  ): Boolean {
    // An unresolved id gives false rather than an error.
    val project = projectId.findProjectOrNull() ?: return false
    val virtualFile = virtualFileId.virtualFile() ?: return false
    return virtualFile.isKubernetesFile(project)
  }

  override suspend fun doReloadContent(
    projectId: ProjectId,
    virtualFileId: VirtualFileId,
    documentId: DocumentId,
    k8sContext: Context,
  ) {
    val project = projectId.findProjectOrNull() ?: return
    val virtualFile = virtualFileId.virtualFile() ?: return
    val document = documentId.document() ?: return

    // A PSI lookup needs a read action, and a document whose PSI file is not YAML ends the call
    // with nothing changed.
    val yamlFile = readAction { PsiDocumentManager.getInstance(project).getPsiFile(document) as? YAMLFile } ?: return
    val apiModel = KubernetesApiProvider.getInstance(project).findModel(k8sContext) ?: return
    val context = readAction { apiModel.calculateResourceContext(yamlFile, virtualFile) }

    // This runs outside the read actions above, so the cluster call does not hold the read lock
    // while it waits.
    val content = apiModel.read(context.resource, context.mapper.entity, context.describe)

    // Global undo makes the reload undoable beyond this one editor. The text is set, committed to
    // PSI and then saved, so the PSI tree and the saved file both match the cluster text.
    WriteCommandAction.writeCommandAction(project)
      .withName(KubernetesBundle.message("action.Kubernetes.reload.content.command.name"))
      .withGlobalUndo()
      .execute {
        virtualFile.withWritable(document) {
          document.setText(content)
          PsiDocumentManager.getInstance(project).commitDocument(document)
          FileDocumentManager.getInstance().saveDocument(document)
        }
      }

    // This is published only after the save, telling base-content listeners that this file's base
    // content has changed.
    project.messageBus.syncPublisher(VcsBaseContentProviderListener.TOPIC).onFileBaseContentChanged(virtualFile)
  }

  override suspend fun doCompareWithCluster(
    projectId: ProjectId,
    virtualFileId: VirtualFileId,
    documentId: DocumentId,
    k8sContext: Context,
  ) {
    val project = projectId.findProjectOrNull() ?: return
    val virtualFile = virtualFileId.virtualFile() ?: return
    val document = documentId.document() ?: return

    val yamlFile = readAction { PsiDocumentManager.getInstance(project).getPsiFile(document) as? YAMLFile } ?: return
    val apiModel = KubernetesApiProvider.getInstance(project).findModel(k8sContext) ?: return
    val context = readAction { apiModel.calculateResourceContext(yamlFile, virtualFile) }

    val content = apiModel.read(context.resource, context.mapper.entity, context.describe)
    // The light copy holds the cluster text and is passed after the local file, so the diff
    // compares the local file with the cluster copy.
    val diffRequest: ContentDiffRequest = readAction {
      val clusterVirtualFile = virtualFile.createLightImmutableCopy(content)
      DiffRequestFactory.getInstance().createFromFiles(project, virtualFile, clusterVirtualFile)
    }

    // Showing a diff is UI work, so it switches to the EDT. NON_MODAL opens the diff without
    // blocking as a modal dialog.
    withContext(Dispatchers.EDT) {
      DiffManager.getInstance().showDiff(project, diffRequest, DiffDialogHints.NON_MODAL)
    }
  }

  override suspend fun setVisibility(visibility: KubernetesFloatingToolbarVisibility) {
    KubernetesFloatingToolbarSettingsBackend.getInstance().setVisibility(visibility)
  }

  /**
   * The backend's flow is returned as is, with no mapping or buffering added here.
   */
  override suspend fun getVisibilityFlow(): Flow<KubernetesFloatingToolbarVisibility> =
    KubernetesFloatingToolbarSettingsBackend.getInstance().visibilityFlow
}
