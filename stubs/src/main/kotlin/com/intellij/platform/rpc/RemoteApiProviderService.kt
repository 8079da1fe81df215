/* Stand-in for the IDE host: resolves an RPC interface to a client whose calls go, through the
   descriptor's client stub and call dispatch, to the back-end implementation in this process. The
   implementation comes from a RemoteApiProvider registered in plugin.xml
   (platform.rpc.backend.remoteApiProvider) or, failing that, is the class named after the interface
   with "Impl" (in the same package or in the sibling package "...Impl"), created once. */
package com.intellij.platform.rpc

import com.intellij.openapi.application.ApplicationManager
import com.intellij.platform.rpc.backend.RemoteApiProvider
import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor
import java.util.concurrent.ConcurrentHashMap

object RemoteApiProviderService {
  private val implementations = ConcurrentHashMap<String, Any>()

  @Suppress("UNCHECKED_CAST")
  suspend fun <T : RemoteApi<Unit>> resolve(descriptor: RemoteApiDescriptor<T>): T {
    val implementation = implementationOf(descriptor)
    return descriptor.clientStub { methodName, args -> descriptor.call(implementation, methodName, args) }
  }

  @Suppress("UNCHECKED_CAST")
  fun <T : RemoteApi<*>> implementationOf(descriptor: RemoteApiDescriptor<T>): T {
    val fqn = descriptor.getApiFqn()
    return implementations.computeIfAbsent(fqn) { findImplementation(fqn) ?: error("No back-end implementation of $fqn") } as T
  }

  private fun findImplementation(fqn: String): Any? {
    val sink = object : RemoteApiProvider.Sink {
      var found: Any? = null
      override fun <T : RemoteApi<Unit>> remoteApi(descriptor: RemoteApiDescriptor<T>, implementation: () -> T) {
        if (found == null && descriptor.getApiFqn() == fqn) found = implementation()
      }
    }
    for (provider in registeredProviders()) {
      with(provider) { sink.remoteApis() }
      sink.found?.let { return it }
    }
    val api = try { Class.forName(fqn) } catch (e: ClassNotFoundException) { return null }
    val simpleName = fqn.substringAfterLast('.')
    val packageName = fqn.substringBeforeLast('.', "")
    for (candidate in listOf("$fqn" + "Impl", "${packageName}Impl.${simpleName}Impl")) {
      val cls = try { Class.forName(candidate, true, api.classLoader) } catch (e: ClassNotFoundException) { continue }
      if (!api.isAssignableFrom(cls)) continue
      return cls.kotlin.objectInstance ?: cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    }
    return null
  }

  private fun registeredProviders(): List<RemoteApiProvider> {
    val application = ApplicationManager.getApplication() as? standin.host.HostApplication ?: return emptyList()
    return application.extensions(RemoteApiProvider.EP_NAME).filterIsInstance<RemoteApiProvider>()
  }
}
