/*
 * Describes KubernetesLuxPanelsRpc to the RPC layer with tables keyed on the method name.
 * getSignature gives each of the three methods its parameter names and serializers plus a return
 * serializer, which is enough to encode a call. call unpacks a positional argument array, casts
 * each entry and invokes the real implementation. clientStub wraps a proxy function into a
 * caller-side implementation. Arguments are matched only by position, so parameter order in
 * getSignature must agree with the indices read in call.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.ui.actions.SelectedKubernetesResource
import com.intellij.platform.project.ProjectId
import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

object KubernetesLuxPanelsRpcRemoteApiDescriptorImpl : RemoteApiDescriptor<KubernetesLuxPanelsRpc> {
  /**
   * The fully qualified name identifies which interface this descriptor stands for.
   */
  override fun getApiFqn(): String = "com.intellij.kubernetes.splitApi.KubernetesLuxPanelsRpc"

  /**
   * Any name other than the three listed fails via error with an IllegalStateException; call
   * behaves the same way.
   */
  override fun getSignature(methodName: String): RpcSignature = when(methodName) {
    "renderShellFor" -> {
      val _parameters = arrayOf(
        ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
        ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
        ParameterDescriptor("container", RemoteKind.Data(KubernetesContainerObject.serializer())),
      )
      // The result may be null, so the ComponentDirectTransferId serializer is wrapped in
      // nullable.
      RpcSignature(
        methodName = "renderShellFor",
        parameters = _parameters,
        returnValue = RemoteKind.Data(ComponentDirectTransferId.serializer().nullable),
      )
    }
    "renderConsoleFor" -> {
      // selectedKubernetesResource is the only nullable parameter here, and container comes
      // fourth, which is why call reads it from args[3].
      val _parameters = arrayOf(
        ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
        ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
        ParameterDescriptor("selectedKubernetesResource", RemoteKind.Data(SelectedKubernetesResource.serializer().nullable)),
        ParameterDescriptor("container", RemoteKind.Data(KubernetesContainerObject.serializer())),
      )
      RpcSignature(
        methodName = "renderConsoleFor",
        parameters = _parameters,
        returnValue = RemoteKind.Data(ComponentDirectTransferId.serializer().nullable),
      )
    }
    "dispose" -> {
      val _parameters = arrayOf(
        ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
        ParameterDescriptor("id", RemoteKind.Data(ComponentDirectTransferId.serializer())),
      )
      // dispose has no meaningful result, so the Unit serializer is used for the return value.
      RpcSignature(
        methodName = "dispose",
        parameters = _parameters,
        returnValue = RemoteKind.Data(Unit.serializer()),
      )
    }
    else -> error("com.intellij.kubernetes.splitApi.KubernetesLuxPanelsRpc does not have method $methodName")
  }
  /**
   * Each args entry is cast by index; an array whose length, order or types differ from
   * getSignature throws an index or ClassCastException here.
   */
  override suspend fun call(impl: KubernetesLuxPanelsRpc, methodName: String, args: Array<Any?>): Any? = when(methodName) {
    "renderShellFor" -> impl.renderShellFor(args[0] as ProjectId, args[1] as Context, args[2] as KubernetesContainerObject)
    "renderConsoleFor" -> impl.renderConsoleFor(args[0] as ProjectId, args[1] as Context, args[2] as SelectedKubernetesResource?, args[3] as KubernetesContainerObject)
    "dispose" -> impl.dispose(args[0] as ProjectId, args[1] as ComponentDirectTransferId)
    else -> error("com.intellij.kubernetes.splitApi.KubernetesLuxPanelsRpc does not have method $methodName")
  }
  /**
   * Builds the caller-side implementation from proxy, a suspend function that takes a method name
   * and an argument array.
   */
  override fun clientStub(proxy: suspend (String, Array<Any?>) -> Any?): KubernetesLuxPanelsRpc = KubernetesLuxPanelsRpcClientStub(proxy)
}
