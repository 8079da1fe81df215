/*
 * Defines an RPC interface for reading and writing boolean advanced-settings options by string id,
 * together with its client stub and dispatch descriptor. getInstanceAsync resolves an instance
 * through RemoteApiProviderService using the descriptor object. Calls on the client stub pass a
 * method name and a positional argument array to the invocation handler. On the receiving side,
 * the descriptor's getSignature supplies serializers for each method, and call routes the name and
 * arguments to a real implementation. The method-name strings and argument order must stay
 * identical across the stub, getSignature and call.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.Rpc
import fleet.rpc.RpcSignature
import kotlin.Unit
import kotlinx.serialization.builtins.serializer
import org.jetbrains.annotations.ApiStatus

@Rpc
interface KubernetesSettingsRpcService: RemoteApi<Unit> {
    companion object {
        /**
         * If the descriptor reference is null, error throws IllegalStateException instead of
         * resolving.
         */
        suspend fun getInstanceAsync(): KubernetesSettingsRpcService = RemoteApiProviderService.resolve(
            _generated_RemoteApiDescriptor ?: error("Couldn't get remoteApiDescriptor for ${KubernetesSettingsRpcService::class}, enable RPC plugin")
        )
    }

    /**
     * The id is sent as-is; this interface does not validate it.
     */
    suspend fun getAdvancedSettingsBoolOption(id: String): Boolean
    suspend fun setAdvancedSettingsBoolOption(id: String, value: Boolean)

    class _generated_ClientStub(val invocationHandler: suspend (name: String, args: Array<Any?>) -> Any?) : KubernetesSettingsRpcService {
        override suspend fun getAdvancedSettingsBoolOption(id: String): Boolean {
            // The reply is cast to Boolean, so a handler returning anything else throws
            // ClassCastException here.
            return invocationHandler(
                "getAdvancedSettingsBoolOption",
                arrayOf(*arrayOf<Any?>(id))
            ) as Boolean
        }

        override suspend fun setAdvancedSettingsBoolOption(id: String, value: Boolean) {
            // The handler must return Unit, otherwise the cast fails.
            return invocationHandler(
                "setAdvancedSettingsBoolOption",
                arrayOf(*arrayOf<Any?>(id, value))
            ) as kotlin.Unit
        }
    }

    object _generated_RemoteApiDescriptor: RemoteApiDescriptor<KubernetesSettingsRpcService> {
        @ApiStatus.Experimental
        override fun getSignature(methodName: String): RpcSignature {
            // Parameter order here defines the argument indices that call reads: id at index 0.
            if (methodName == "getAdvancedSettingsBoolOption") return RpcSignature(
                methodName = "getAdvancedSettingsBoolOption",
                parameters = arrayOf(
                    ParameterDescriptor("id", RemoteKind.Data(String.serializer()))
                ), remoteKind = RemoteKind.Data(Boolean.serializer())
            )
            // Arguments are id, then value, matching args[0] and args[1] in call and the stub's
            // array order.
            if (methodName == "setAdvancedSettingsBoolOption") return RpcSignature(
                methodName = "setAdvancedSettingsBoolOption",
                parameters = arrayOf(
                    ParameterDescriptor("id", RemoteKind.Data(String.serializer())),
                    ParameterDescriptor("value", RemoteKind.Data(Boolean.serializer()))
                ), remoteKind = RemoteKind.Data(kotlin.Unit.serializer())
            )
            // Any unknown method name throws IllegalStateException instead of returning a
            // signature.
            error("com.intellij.kubernetes.splitApi.KubernetesSettingsRpcService does not have method $methodName")
        }

        @ApiStatus.Experimental
        override fun clientStub(proxy: suspend (name: String, args: Array<Any?>) -> Any?): KubernetesSettingsRpcService = _generated_ClientStub(proxy)
        @ApiStatus.Experimental
        override fun getApiFqn(): String = KubernetesSettingsRpcService::class.java.name
        @ApiStatus.Experimental
        override suspend fun call(impl: KubernetesSettingsRpcService, methodName: String, args: Array<Any?>): Any? {
            // The casts rely on the argument order declared in getSignature; a mismatched array
            // fails with ClassCastException or an index error.
            if (methodName == "getAdvancedSettingsBoolOption") return impl.getAdvancedSettingsBoolOption(args[0] as String)
            if (methodName == "setAdvancedSettingsBoolOption") return impl.setAdvancedSettingsBoolOption(args[0] as String, args[1] as Boolean)
            // Names not handled above are rejected just as in getSignature.
            error("com.intellij.kubernetes.splitApi.KubernetesSettingsRpcService does not have method $methodName")
        }
    }
}
