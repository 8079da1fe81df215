/*
 * Describes the service to the fleet RPC layer through three lookups keyed by the same eleven
 * method-name strings. getSignature maps each name to its parameter names, its kotlinx serializers
 * and a Unit result. call dispatches an incoming name and argument array to a real implementation.
 * clientStub wraps a proxy function in the client stub. A remote call thus flows from the stub's
 * invocationHandler, through serialization driven by the signature, to call on the receiving side.
 * Renaming a method or reordering its parameters requires changing all three lookups together.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.ui.actions.ContextConfigText
import com.intellij.kubernetes.view.ui.actions.DeleteDataContext
import com.intellij.kubernetes.view.ui.actions.SelectedKubernetesResource
import com.intellij.platform.project.ProjectId

import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

@Suppress("RedundantSuppression")
internal object KubernetesActionsRpcServiceRemoteApiDescriptorImpl: RemoteApiDescriptor<KubernetesActionsRpcService> {
  override fun getSignature(methodName: String): RpcSignature = when (methodName) {
    "deleteElement" -> {
      // Parameter descriptors follow the interface's parameter order, because call reads args by
      // position: for deleteElement, index 0 is the ProjectId and index 1 is the
      // DeleteDataContext.
      RpcSignature(
        "deleteElement",
        arrayOf(
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
          ParameterDescriptor("context", RemoteKind.Data(DeleteDataContext.serializer())),
        ),
        RemoteKind.Data(Unit.serializer()),
      )
    }
    "connectCluster" -> {
      RpcSignature(
        "connectCluster",
        arrayOf(
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
          ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
        ),
        RemoteKind.Data(Unit.serializer()),
      )
    }
    "openKubeConfigAction" -> {
      RpcSignature(
        "openKubeConfigAction",
        arrayOf(
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
          ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
        ),
        RemoteKind.Data(Unit.serializer()),
      )
    }
    "openLogsInEditor" -> {
      // The list parameter uses ListSerializer over the element serializer, so each
      // KubernetesContainerObject is encoded in turn and an empty list stays an empty list.
      RpcSignature(
        "openLogsInEditor",
        arrayOf(
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
          ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
          ParameterDescriptor("containers", RemoteKind.Data(ListSerializer(KubernetesContainerObject.serializer()))),
        ),
        RemoteKind.Data(Unit.serializer()),
      )
    }
    "telepresenceConnectAction" -> {
      // The nullable wrapper lets a null namespace be encoded and decoded, which the plain String
      // serializer would not accept.
      RpcSignature(
        "telepresenceConnectAction",
        arrayOf(
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
          ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
          ParameterDescriptor("namespaceToSelect", RemoteKind.Data(String.serializer().nullable)),
        ),
        RemoteKind.Data(Unit.serializer()),
      )
    }
    "kubernetesAddContextAction" -> {
      RpcSignature(
        "kubernetesAddContextAction",
        arrayOf(
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
        ),
        RemoteKind.Data(Unit.serializer()),
      )
    }
    "kubernetesAttachContextAction" -> {
      RpcSignature(
        "kubernetesAttachContextAction",
        arrayOf(
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
        ),
        RemoteKind.Data(Unit.serializer()),
      )
    }
    "selectAndConnectKubernetesContextsAction" -> {
      RpcSignature(
        "selectAndConnectKubernetesContextsAction",
        arrayOf(
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
          ParameterDescriptor("contextConfig", RemoteKind.Data(ContextConfigText.serializer())),
        ),
        RemoteKind.Data(Unit.serializer()),
      )
    }
    "viewResourceInFile" -> {
      // This is the longest signature, with four parameters; describe sits at index 3 and uses the
      // builtin Boolean serializer.
      RpcSignature(
        "viewResourceInFile",
        arrayOf(
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
          ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
          ParameterDescriptor("selectedKubernetesResource", RemoteKind.Data(SelectedKubernetesResource.serializer())),
          ParameterDescriptor("describe", RemoteKind.Data(Boolean.serializer())),
        ),
        RemoteKind.Data(Unit.serializer()),
      )
    }
    "downloadLogs" -> {
      RpcSignature(
        "downloadLogs",
        arrayOf(
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
          ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
          ParameterDescriptor("containers", RemoteKind.Data(ListSerializer(KubernetesContainerObject.serializer()))),
        ),
        RemoteKind.Data(Unit.serializer()),
      )
    }
    "scheduleShowSettings" -> {
      RpcSignature(
        "scheduleShowSettings",
        arrayOf(
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
        ),
        RemoteKind.Data(Unit.serializer()),
      )
    }
    else -> {
      // error throws IllegalStateException, so an unknown name fails the lookup instead of
      // yielding a signature.
      error("${KubernetesActionsRpcService::class.java.canonicalName} does not have method $methodName")
    }
  }

  /**
   * The suppression covers the casts to List<KubernetesContainerObject>, whose element type cannot
   * be checked at runtime because of erasure.
   */
  @Suppress("UNCHECKED_CAST")
  override suspend fun call(impl: KubernetesActionsRpcService, methodName: String, args: Array<out Any?>): Any? {
    // Each branch casts args by index to the declared type and forwards them as named arguments,
    // so an argument at the wrong position throws ClassCastException here. Every known branch
    // yields Unit, which becomes the Any? result.
    return when (methodName) {
      "deleteElement" -> impl.deleteElement(
        projectId = args[0] as ProjectId, 
        context = args[1] as DeleteDataContext,
      )
      "connectCluster" -> impl.connectCluster(
        projectId = args[0] as ProjectId,
        context = args[1] as Context,
      )
      "openKubeConfigAction" -> impl.openKubeConfigAction(
        projectId = args[0] as ProjectId,
        context = args[1] as Context,
      )
      "openLogsInEditor" -> impl.openLogsInEditor(
        projectId = args[0] as ProjectId,
        context = args[1] as Context,
        containers = args[2] as List<KubernetesContainerObject>,
      )
      "telepresenceConnectAction" -> impl.telepresenceConnectAction(
        projectId = args[0] as ProjectId,
        context = args[1] as Context,
        namespaceToSelect = args[2] as String?,
      )
      "kubernetesAddContextAction" -> impl.kubernetesAddContextAction(
        projectId = args[0] as ProjectId,
      )
      "kubernetesAttachContextAction" -> impl.kubernetesAttachContextAction(
        projectId = args[0] as ProjectId,
      )
      "selectAndConnectKubernetesContextsAction" -> impl.selectAndConnectKubernetesContextsAction(
        projectId = args[0] as ProjectId,
        contextConfig = args[1] as ContextConfigText,
      )
      "viewResourceInFile" -> impl.viewResourceInFile(
        projectId = args[0] as ProjectId,
        context = args[1] as Context,
        selectedKubernetesResource = args[2] as SelectedKubernetesResource,
        describe = args[3] as Boolean,
      )
      "downloadLogs" -> impl.downloadLogs(
        projectId = args[0] as ProjectId,
        context = args[1] as Context,
        containers = args[2] as List<KubernetesContainerObject>,
      )
      "scheduleShowSettings" -> impl.scheduleShowSettings(
        projectId = args[0] as ProjectId,
      )
      else -> error("${KubernetesActionsRpcService::class.java.canonicalName} does not have method $methodName")
    }
  }

  /**
   * The proxy's Array<out Any?> parameter is accepted where the stub expects Array<Any?> because
   * function types are contravariant in their parameters.
   */
  override fun clientStub(proxy: suspend (String, Array<out Any?>) -> Any?): KubernetesActionsRpcService =
    KubernetesActionsRpcServiceClientStub(proxy)

  /**
   * This name is a literal string, so moving or renaming the interface requires updating it by
   * hand to keep it equal to the interface's qualified name.
   */
  override fun getApiFqn(): String = "com.intellij.kubernetes.splitApi.KubernetesActionsRpcService"
}
