/*
 * Declares the RPC contract behind the editor's floating Kubernetes toolbar. Callers use it to ask
 * whether the toolbar applies to an editor, to reload a document or compare it with the cluster
 * for a given context, and to set or observe the toolbar's visibility. Projects, editors,
 * documents and files are passed as IDs, not objects.
 */
package com.intellij.kubernetes.editor.floatingToolbar

import com.intellij.ide.rpc.DocumentId
import com.intellij.ide.vfs.VirtualFileId
import com.intellij.kubernetes.api.config.Context
import com.intellij.openapi.editor.impl.EditorId
import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.flow.Flow
import org.jetbrains.annotations.ApiStatus

@Rpc
@ApiStatus.Internal
interface KubernetesFloatingToolbarRemoteApi : RemoteApi<Unit> {
  suspend fun isToolbarApplicable(projectId: ProjectId, editorId: EditorId, documentId: DocumentId, virtualFileId: VirtualFileId): Boolean

  suspend fun doReloadContent(
    projectId: ProjectId,
    virtualFileId: VirtualFileId,
    documentId: DocumentId,
    k8sContext: Context
  )

  suspend fun doCompareWithCluster(projectId: ProjectId, virtualFileId: VirtualFileId, documentId: DocumentId, k8sContext: Context)

  suspend fun setVisibility(visibility: KubernetesFloatingToolbarVisibility)
  suspend fun getVisibilityFlow(): Flow<KubernetesFloatingToolbarVisibility>

  companion object {
    // Resolves the implementation from `RemoteApiProviderService` using the descriptor for this
    // interface.
    @JvmStatic
    suspend fun getInstance(): KubernetesFloatingToolbarRemoteApi = RemoteApiProviderService.resolve(remoteApiDescriptor<KubernetesFloatingToolbarRemoteApi>())
  }
}
