/*
 * Implements the service interface on the calling side by turning each method call into a call of
 * invocationHandler. The handler receives the method name as a string and the arguments packed
 * into an array in declaration order. The handler comes from the descriptor's clientStub and
 * performs the actual remote call, suspending until it finishes. Its return value is dropped
 * because every method returns Unit. The strings and argument positions here must match what the
 * descriptor's getSignature and call expect, or the receiving side fails with an unknown-method
 * error or a cast failure.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.ui.actions.ContextConfigText
import com.intellij.kubernetes.view.ui.actions.DeleteDataContext
import com.intellij.kubernetes.view.ui.actions.SelectedKubernetesResource
import com.intellij.platform.project.ProjectId

@Suppress("RedundantSuppression")
class KubernetesActionsRpcServiceClientStub(
  val invocationHandler: suspend (String, Array<Any?>) -> Any?
): KubernetesActionsRpcService {

  override suspend fun deleteElement(
    projectId: ProjectId,
    context: DeleteDataContext,
  ) {
    invocationHandler("deleteElement", arrayOf(projectId, context))
  }

  override suspend fun connectCluster(
    projectId: ProjectId,
    context: Context,
  ) {
    invocationHandler("connectCluster", arrayOf(projectId, context))
  }

  override suspend fun openKubeConfigAction(
    projectId: ProjectId,
    context: Context,
  ) {
    invocationHandler("openKubeConfigAction", arrayOf(projectId, context))
  }

  override suspend fun openLogsInEditor(
    projectId: ProjectId,
    context: Context,
    containers: List<KubernetesContainerObject>,
  ) {
    invocationHandler("openLogsInEditor", arrayOf(projectId, context, containers))
  }

  override suspend fun telepresenceConnectAction(
    projectId: ProjectId,
    context: Context,
    namespaceToSelect: String?,
  ) {
    // A null namespaceToSelect is passed as a null array element, which the descriptor's nullable
    // serializer accepts.
    invocationHandler("telepresenceConnectAction", arrayOf(projectId, context, namespaceToSelect))
  }

  override suspend fun kubernetesAddContextAction(
    projectId: ProjectId,
  ) {
    invocationHandler("kubernetesAddContextAction", arrayOf(projectId))
  }

  override suspend fun kubernetesAttachContextAction(
    projectId: ProjectId,
  ) {
    invocationHandler("kubernetesAttachContextAction", arrayOf(projectId))
  }

  override suspend fun selectAndConnectKubernetesContextsAction(
    projectId: ProjectId,
    contextConfig: ContextConfigText,
  ) {
    invocationHandler("selectAndConnectKubernetesContextsAction", arrayOf(projectId, contextConfig))
  }

  override suspend fun viewResourceInFile(
    projectId: ProjectId,
    context: Context,
    selectedKubernetesResource: SelectedKubernetesResource,
    describe: Boolean,
  ) {
    // Arguments go in the order projectId, context, selectedKubernetesResource, describe, matching
    // indexes 0 to 3 read by the descriptor's call.
    invocationHandler("viewResourceInFile", arrayOf(projectId, context, selectedKubernetesResource, describe))
  }

  override suspend fun downloadLogs(
    projectId: ProjectId,
    context: Context,
    containers: List<KubernetesContainerObject>,
  ) {
    invocationHandler("downloadLogs", arrayOf(projectId, context, containers))
  }

  override suspend fun scheduleShowSettings(
    projectId: ProjectId,
  ) {
    invocationHandler("scheduleShowSettings", arrayOf(projectId))
  }
}
