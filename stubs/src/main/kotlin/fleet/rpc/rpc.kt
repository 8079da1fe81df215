/* Stand-in for the IDE host: the declarations of the RPC between the IDE's front end and back end.
   The transport is not rebuilt: a call goes straight to the implementation in this process. */
package fleet.rpc

import kotlinx.serialization.KSerializer

/** Marks an interface whose calls may cross the RPC. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Rpc

/** An interface served over the RPC. */
interface RemoteApi<Metadata>

/** How a value crosses the RPC: as serialized data, or as a flow of values. */
sealed class RemoteKind {
  class Data(val serializer: KSerializer<*>) : RemoteKind()
  class Flow(val elementKind: RemoteKind, val nullable: Boolean = false) : RemoteKind()
  class Channel(val elementKind: RemoteKind, val nullable: Boolean = false) : RemoteKind()
  class Deferred(val elementKind: RemoteKind, val nullable: Boolean = false) : RemoteKind()
}

class ParameterDescriptor(val parameterName: String, val parameterKind: RemoteKind)

class RpcSignature(val methodName: String, val parameters: Array<ParameterDescriptor>, val remoteKind: RemoteKind) {
  /** The same, with the result kind named as some generated code names it. */
  constructor(methodName: String, parameters: Array<ParameterDescriptor>, returnValue: RemoteKind, @Suppress("UNUSED_PARAMETER") vararg unused: Unit) :
    this(methodName, parameters, returnValue)

  override fun toString(): String = "$methodName(${parameters.joinToString { it.parameterName }})"
}

/** What the generated code of an RPC interface provides: its signatures, a client stub that sends
 *  each call through a proxy, and the dispatch of a call to an implementation. */
interface RemoteApiDescriptor<T : RemoteApi<*>> {
  /** The name of the interface: by default the type argument this descriptor is declared with. */
  fun getApiFqn(): String =
    javaClass.genericInterfaces.filterIsInstance<java.lang.reflect.ParameterizedType>()
      .firstOrNull { it.rawType == RemoteApiDescriptor::class.java }
      ?.actualTypeArguments?.firstOrNull()?.typeName
    ?: javaClass.name.removeSuffix("RemoteApiDescriptorImpl")

  fun getSignature(methodName: String): RpcSignature

  suspend fun call(impl: T, methodName: String, args: Array<Any?>): Any?

  fun clientStub(proxy: suspend (String, Array<Any?>) -> Any?): T
}

/** The descriptor of [T]: the object `<T>RemoteApiDescriptorImpl`, or `T._generated_RemoteApiDescriptor`. */
inline fun <reified T : RemoteApi<*>> remoteApiDescriptor(): RemoteApiDescriptor<T> = findRemoteApiDescriptor(T::class.java)

@Suppress("UNCHECKED_CAST")
fun <T : RemoteApi<*>> findRemoteApiDescriptor(api: Class<T>): RemoteApiDescriptor<T> {
  val candidates = listOf(api.name + "RemoteApiDescriptorImpl", api.name + "\$_generated_RemoteApiDescriptor")
  for (name in candidates) {
    val cls = try { Class.forName(name, true, api.classLoader) } catch (e: ClassNotFoundException) { continue }
    val instance = try { cls.getField("INSTANCE").get(null) } catch (e: NoSuchFieldException) { continue }
    if (instance is RemoteApiDescriptor<*>) return instance as RemoteApiDescriptor<T>
  }
  error("No remote API descriptor for ${api.name}")
}
