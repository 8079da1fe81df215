/*
 * Describes and serves the remote interface RemoteKubernetesApiModel over the fleet RPC layer,
 * keyed purely by method name strings. getSignature tells the transport which kotlinx serializers
 * encode each parameter and the result for each of the 18 supported names, and whether the result
 * is a single value or a stream. call takes an incoming name and a positional argument array,
 * casts each slot to its expected type and invokes the same-named method on a serving
 * implementation. clientStub works the other way, wrapping a proxy callback into a client-side
 * object of the interface. The object holds no state, but the names, parameter order and result
 * kinds in getSignature and call must stay in step, because the array indices in call assume
 * exactly the order declared in the signatures.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.ide.vfs.VirtualFileId
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModel.EnumCusterStatus
import com.intellij.kubernetes.api.SerialisedProcessFlowEvent
import com.intellij.kubernetes.util.StateValueEventToFront
import com.intellij.kubernetes.util.WatchStatusChangedEvent
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.platform.project.ProjectId

import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature

import kotlin.coroutines.Continuation

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * As a Kotlin object this is one shared instance for every lookup and call, and it has no fields
 * that concurrent calls could contend on.
 */
object RemoteKubernetesApiModelRemoteApiDescriptorImpl : RemoteApiDescriptor<RemoteKubernetesApiModel> {
  /**
   * The interface name is a literal rather than derived from the type, so moving or renaming the
   * interface means updating this string and the two error messages below by hand.
   */
  override fun getApiFqn(): String = "com.intellij.kubernetes.splitApi.RemoteKubernetesApiModel"

  /**
   * Every signature lists projectId first and context second, then zero, one or two
   * method-specific parameters; for example "reload" declares four parameters and returns a list
   * of SerializedKubernetesObject. Six names (getListUpdatesEventFlow, getClusterStatus,
   * getFlowObjects, getEventFlow, forwardPortsToPod, getWatchingUpdatesFlow) declare
   * RemoteKind.Flow results, so their elements are streamed one by one. The rest declare
   * RemoteKind.Data, with Unit.serializer() for the eight methods that yield no value.
   */
  override fun getSignature(methodName: String): RpcSignature {
    // Each branch returns at once, so the when acts as a statement; an unknown name reaches
    // error(), which throws IllegalStateException naming the method instead of returning any
    // default signature.
    when(methodName) {
      "getKnownNamespaces" ->
        return RpcSignature(
          "getKnownNamespaces",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer()))
          ),
          RemoteKind.Data(ListSerializer(String.serializer()))
        )
      "scheduleDelete" ->
        return RpcSignature(
          "scheduleDelete",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("virtualFileIds", RemoteKind.Data(ListSerializer(VirtualFileId.serializer())))
          ),
          RemoteKind.Data(Unit.serializer())
        )
      "getListUpdatesEventFlow" ->
        return RpcSignature(
          "getListUpdatesEventFlow",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("entityString", RemoteKind.Data(KubernetesEntityKind.serializer()))
          ),
          RemoteKind.Flow(RemoteKind.Data(SerializedApiEvent.serializer()), false)
        )
      "getClusterStatus" ->
        return RpcSignature(
          "getClusterStatus",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer()))
          ),
          RemoteKind.Flow(RemoteKind.Data(EnumCusterStatus.serializer()), false)
        )
      "getFlowObjects" ->
        return RpcSignature(
          "getFlowObjects",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("entityString", RemoteKind.Data(KubernetesEntityKind.serializer()))
          ),
          RemoteKind.Flow(RemoteKind.Data(SerializedKubernetesObject.serializer()), false)
        )
      "getEventFlow" ->
        return RpcSignature(
          "getEventFlow",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("entityString", RemoteKind.Data(KubernetesEntityKind.serializer()))
          ),
          RemoteKind.Flow(RemoteKind.Data(StateValueEventToFront.serializer()), false)
        )
      "scheduleApply" ->
        return RpcSignature(
          "scheduleApply",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("virtualFileIds", RemoteKind.Data(ListSerializer(VirtualFileId.serializer())))
          ),
          RemoteKind.Data(Unit.serializer())
        )
      "forwardPortsToPod" ->
        return RpcSignature(
          "forwardPortsToPod",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("portForwarding", RemoteKind.Data(PortForwarding.serializer()))
          ),
          RemoteKind.Flow(RemoteKind.Data(SerialisedProcessFlowEvent.serializer()), false)
        )
      "scheduleStartWatching" ->
        return RpcSignature(
          "scheduleStartWatching",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("entityString", RemoteKind.Data(KubernetesEntityKind.serializer()))
          ),
          RemoteKind.Data(Unit.serializer())
        )
      "scheduleRestartWatching" ->
        return RpcSignature(
          "scheduleRestartWatching",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("entityString", RemoteKind.Data(KubernetesEntityKind.serializer()))
          ),
          RemoteKind.Data(Unit.serializer())
        )
      "doStopWatching" ->
        return RpcSignature(
          "doStopWatching",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("entityKind", RemoteKind.Data(KubernetesEntityKind.serializer()))
          ),
          RemoteKind.Data(Unit.serializer())
        )
      "tryConnectToCluster" ->
        return RpcSignature(
          "tryConnectToCluster",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer()))
          ),
          RemoteKind.Data(Unit.serializer())
        )
      "scheduleSetNamespace" ->
        return RpcSignature(
          "scheduleSetNamespace",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("namespace", RemoteKind.Data(String.serializer()))
          ),
          RemoteKind.Data(Unit.serializer())
        )
      "scheduleStartAndAwaitResult" ->
        return RpcSignature(
          "scheduleStartAndAwaitResult",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("entityKind", RemoteKind.Data(KubernetesEntityKind.serializer()))
          ),
          RemoteKind.Data(Boolean.serializer())
        )
      "getWatchingUpdatesFlow" ->
        return RpcSignature(
          "getWatchingUpdatesFlow",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer()))
          ),
          RemoteKind.Flow(RemoteKind.Data(WatchStatusChangedEvent.serializer()), false)
        )
      "disconnectCluster" ->
        return RpcSignature(
          "disconnectCluster",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("newStatus", RemoteKind.Data(EnumCusterStatus.serializer()))
          ),
          RemoteKind.Data(Unit.serializer())
        )
      "getValueOrEmptyList" ->
        return RpcSignature(
          "getValueOrEmptyList",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("entityKind", RemoteKind.Data(KubernetesEntityKind.serializer()))
          ),
          RemoteKind.Data(ListSerializer(SerializedKubernetesObject.serializer()))
        )
      "reload" ->
        return RpcSignature(
          "reload",
          arrayOf(
            ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer())),
            ParameterDescriptor("context", RemoteKind.Data(Context.serializer())),
            ParameterDescriptor("entityKind", RemoteKind.Data(KubernetesEntityKind.serializer())),
            ParameterDescriptor("clearWatch", RemoteKind.Data(Boolean.serializer()))
          ),
          RemoteKind.Data(ListSerializer(SerializedKubernetesObject.serializer()))
        )
      else -> error("com.intellij.kubernetes.splitApi.RemoteKubernetesApiModel does not have method $methodName")
    }
  }

  /**
   * Arguments arrive decoded by the serializers from getSignature and in the declared order, so
   * args[0] is cast to ProjectId and args[1] to Context in every branch. A value of the wrong type
   * raises ClassCastException at its cast, and an array shorter than the signature raises
   * ArrayIndexOutOfBoundsException. Because call is suspend, the implementation methods may
   * suspend here; for flow-kind names, whatever the implementation returns is handed back
   * unchanged for the transport to stream.
   */
  override suspend fun call(impl: RemoteKubernetesApiModel, methodName: String, args: Array<Any?>): Any? {
    // The same 18 names as in getSignature; a name added to only one of the two functions is
    // accepted by one side and rejected by the other's error() at runtime.
    when(methodName) {
      "getKnownNamespaces" ->
        return impl.getKnownNamespaces(args[0] as ProjectId, args[1] as Context)
      "scheduleDelete" -> {
        // Kotlin erases generic types, so this cast only checks that args[2] is a List; an element
        // of another type would surface later, when the implementation reads it as a
        // VirtualFileId.
        impl.scheduleDelete(args[0] as ProjectId, args[1] as Context, args[2] as List<VirtualFileId>)
        // Returning Unit explicitly matches the Unit.serializer() result declared for
        // scheduleDelete, so the transport always has a value to encode.
        return Unit
      }
      "getListUpdatesEventFlow" ->
        return impl.getListUpdatesEventFlow(args[0] as ProjectId, args[1] as Context, args[2] as KubernetesEntityKind)
      "getClusterStatus" ->
        return impl.getClusterStatus(args[0] as ProjectId, args[1] as Context)
      "getFlowObjects" ->
        return impl.getFlowObjects(args[0] as ProjectId, args[1] as Context, args[2] as KubernetesEntityKind)
      "getEventFlow" ->
        return impl.getEventFlow(args[0] as ProjectId, args[1] as Context, args[2] as KubernetesEntityKind)
      "scheduleApply" -> {
        // Same argument shape as scheduleDelete: the list of file ids is passed through as is, and
        // any value the implementation returns is dropped in favour of Unit.
        impl.scheduleApply(args[0] as ProjectId, args[1] as Context, args[2] as List<VirtualFileId>)
        return Unit
      }
      "forwardPortsToPod" ->
        return impl.forwardPortsToPod(args[0] as ProjectId, args[1] as Context, args[2] as PortForwarding)
      "scheduleStartWatching" -> {
        // scheduleStartWatching, scheduleRestartWatching and doStopWatching take the same three
        // arguments; their signatures name the third one entityString or entityKind, but only its
        // position matters here, because args is indexed rather than looked up by name.
        impl.scheduleStartWatching(args[0] as ProjectId, args[1] as Context, args[2] as KubernetesEntityKind)
        return Unit
      }
      "scheduleRestartWatching" -> {
        impl.scheduleRestartWatching(args[0] as ProjectId, args[1] as Context, args[2] as KubernetesEntityKind)
        return Unit
      }
      "doStopWatching" -> {
        impl.doStopWatching(args[0] as ProjectId, args[1] as Context, args[2] as KubernetesEntityKind)
        return Unit
      }
      "tryConnectToCluster" -> {
        // Only two arguments are read for tryConnectToCluster, matching its two declared
        // parameters, and the reply is still Unit.
        impl.tryConnectToCluster(args[0] as ProjectId, args[1] as Context)
        return Unit
      }
      "scheduleSetNamespace" -> {
        // The namespace is the only String parameter in the whole interface and is decoded with
        // String.serializer().
        impl.scheduleSetNamespace(args[0] as ProjectId, args[1] as Context, args[2] as String)
        return Unit
      }
      "scheduleStartAndAwaitResult" ->
        return impl.scheduleStartAndAwaitResult(args[0] as ProjectId, args[1] as Context, args[2] as KubernetesEntityKind)
      "getWatchingUpdatesFlow" ->
        return impl.getWatchingUpdatesFlow(args[0] as ProjectId, args[1] as Context)
      "disconnectCluster" -> {
        // newStatus uses the same EnumCusterStatus serializer as the elements streamed by
        // getClusterStatus, so both directions share one encoding for cluster status.
        impl.disconnectCluster(args[0] as ProjectId, args[1] as Context, args[2] as EnumCusterStatus)
        return Unit
      }
      "getValueOrEmptyList" ->
        return impl.getValueOrEmptyList(args[0] as ProjectId, args[1] as Context, args[2] as KubernetesEntityKind)
      "reload" ->
        return impl.reload(args[0] as ProjectId, args[1] as Context, args[2] as KubernetesEntityKind, args[3] as Boolean)
      else -> error("com.intellij.kubernetes.splitApi.RemoteKubernetesApiModel does not have method $methodName")
    }
  }

  /**
   * The proxy callback goes straight to RemoteKubernetesApiModelClientStub; it takes a method
   * name, the positional argument array and a Continuation, mirroring the name-and-array shape
   * that call receives on the serving side.
   */
  override fun clientStub(proxy: (methodName: String, args: Array<Any?>, dispatchReceiver: Continuation<Any?>) -> Any?): RemoteKubernetesApiModel =
    RemoteKubernetesApiModelClientStub(proxy)
}
