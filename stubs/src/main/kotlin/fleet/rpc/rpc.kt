/* Stand-in for the IDE host: the declarations of the RPC between the IDE's front end and back end.
   The transport is not rebuilt: a call goes straight to the implementation in this process. */
package fleet.rpc

/** Marks an interface whose calls may cross the RPC. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Rpc

/** An interface served over the RPC. */
interface RemoteApi<Metadata>

/** What the generated code of an RPC interface provides: a client stub that sends
 *  each call through a proxy, and the dispatch of a call to an implementation. */
interface RemoteApiDescriptor<T : RemoteApi<*>> {
  /** The name of the interface: by default the type argument this descriptor is declared with. */
  fun getApiFqn(): String =
    javaClass.genericInterfaces.filterIsInstance<java.lang.reflect.ParameterizedType>()
      .firstOrNull { it.rawType == RemoteApiDescriptor::class.java }
      ?.actualTypeArguments?.firstOrNull()?.typeName
    ?: javaClass.name.removeSuffix("RemoteApiDescriptorImpl")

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
