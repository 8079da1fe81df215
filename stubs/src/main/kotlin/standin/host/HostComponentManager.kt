/* Stand-in for the IDE host: a service container. Services come from plugin.xml (applicationService /
   projectService) or are light @Service classes created on demand, with the constructor forms
   (), (Project), (CoroutineScope) and (Project, CoroutineScope). Each container has a coroutine scope
   that is cancelled on dispose; persistent state is loaded on creation and saved on dispose. */
package standin.host

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.lang.reflect.InvocationTargetException
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

abstract class HostComponentManager(parentBus: HostMessageBus?, name: String) : UserDataHolderBase(), ComponentManagerEx {
  private val bus = HostMessageBus(parentBus)
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private val created = mutableListOf<Any>()
  /** A coroutine that fails is logged, as the host logs it, and its siblings go on. */
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName(name) +
    kotlinx.coroutines.CoroutineExceptionHandler { context, e ->
      com.intellij.openapi.diagnostic.Logger.getInstance(HostComponentManager::class.java).error("${context[CoroutineName]?.name}: ${e.message}", e)
    })
  @Volatile private var disposed = false
  private val disposedMarker = Disposer.newDisposable("$name disposed")

  /** Interface class name -> implementation class name, from plugin.xml. */
  abstract val registeredServices: Map<String, String>

  /** Where persistent state of this level is kept. */
  abstract val stateDirectory: Path

  override fun getMessageBus(): MessageBus = bus

  override fun isDisposed(): Boolean = disposed

  override fun getDisposed(): Disposable = disposedMarker

  override fun <T> getServiceIfCreated(serviceClass: Class<T>): T? = serviceClass.cast(services[serviceClass])

  override fun <T> getService(serviceClass: Class<T>): T? {
    services[serviceClass]?.let { return serviceClass.cast(it) }
    val implementationName = registeredServices[serviceClass.name]
    val implementation = when {
      implementationName != null -> Class.forName(implementationName, true, serviceClass.classLoader)
      serviceClass.isAnnotationPresent(Service::class.java) -> serviceClass
      else -> return null
    }
    synchronized(this) {
      services[serviceClass]?.let { return serviceClass.cast(it) }
      val instance = instantiate(implementation)
      if (instance is PersistentStateComponent<*>) StateStore.load(instance, stateDirectory)
      services[serviceClass] = instance
      created += instance
      return serviceClass.cast(instance)
    }
  }

  /** Creates [cls] with the constructor form that this container can fill. */
  fun instantiate(cls: Class<*>): Any {
    val constructors = cls.declaredConstructors.sortedByDescending { it.parameterCount }
    for (constructor in constructors) {
      val args = constructor.parameterTypes.map { type ->
        when {
          type == Project::class.java && this is Project -> this
          type == CoroutineScope::class.java -> coroutineScope
          else -> null
        }
      }
      if (args.any { it == null }) continue
      constructor.isAccessible = true
      try {
        return constructor.newInstance(*args.toTypedArray())
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
    }
    error("No constructor of ${cls.name} that the host can call")
  }

  /** Writes the state of every persistent component created so far. */
  fun saveSettings() {
    synchronized(this) { created.toList() }.filterIsInstance<PersistentStateComponent<*>>().forEach { StateStore.save(it, stateDirectory) }
  }

  override fun dispose() {
    if (disposed) return
    saveSettings()
    disposed = true
    coroutineScope.cancel()
    synchronized(this) { created.toList() }.asReversed().filterIsInstance<Disposable>().forEach { Disposer.dispose(it) }
    Disposer.dispose(disposedMarker)
    bus.dispose()
  }
}
