/* Stand-in for the IDE host: the application and the projects opened on folders. */
package standin.host

import com.intellij.openapi.application.ex.ApplicationEx
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.ThrowableComputable
import java.nio.file.Path
import kotlinx.coroutines.launch
import java.nio.file.Paths
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.locks.ReentrantReadWriteLock
import javax.swing.SwingUtilities
import kotlin.concurrent.read
import kotlin.concurrent.write

class HostApplication(val plugin: PluginXml, override val stateDirectory: Path) : HostComponentManager(null, "Application"), ApplicationEx {
  init {
    declareListeners(this, plugin, "applicationListeners")
  }

  override val registeredServices get() = plugin.applicationServices + HOST_SERVICES
  private val extensionInstances = java.util.concurrent.ConcurrentHashMap<String, List<Any>>()

  /** The instances registered in plugin.xml for the extension point [name], created once. */
  fun extensions(name: String): List<Any> = extensionInstances.computeIfAbsent(name) {
    plugin.registrations.filter { it.kind == name && it.className.isNotEmpty() }.mapNotNull {
      try {
        instantiate(Class.forName(it.className, true, javaClass.classLoader))
      }
      catch (e: com.intellij.openapi.extensions.ExtensionNotApplicableException) {
        null // the extension does not apply here
      }
    }
  }
  val projects = CopyOnWriteArrayList<HostProject>()
  private val pool = Executors.newCachedThreadPool { Thread(it, "pooled").apply { isDaemon = true } }
  private val lock = ReentrantReadWriteLock()

  override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
  override fun invokeAndWait(runnable: Runnable) = if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeAndWait(runnable)
  override fun runReadAction(action: Runnable) = lock.read { action.run() }
  override fun <T> runReadAction(computation: Computable<T>): T = lock.read { computation.compute() }
  override fun <T, E : Throwable> runReadAction(computation: ThrowableComputable<T, E>): T = lock.read { computation.compute() }
  override fun runWriteAction(action: Runnable) = lock.write { action.run() }
  override fun <T> runWriteAction(computation: Computable<T>): T = lock.write { computation.compute() }
  private val pooledTasks = java.util.concurrent.atomic.AtomicInteger()
  override fun executeOnPooledThread(action: Runnable): Future<*> {
    pooledTasks.incrementAndGet()
    return pool.submit { try { action.run() } finally { pooledTasks.decrementAndGet() } }
  }

  /** Waits until the pooled tasks (background tasks), and what they hand on to the event thread, have run. */
  fun awaitPooledTasks(timeoutMillis: Long = 60000) {
    val end = System.currentTimeMillis() + timeoutMillis
    do {
      while (pooledTasks.get() > 0 && System.currentTimeMillis() < end) Thread.sleep(20)
      SwingUtilities.invokeAndWait {}
    } while (pooledTasks.get() > 0 && System.currentTimeMillis() < end)
  }
  override fun isDispatchThread(): Boolean = SwingUtilities.isEventDispatchThread()
  /** A host started by a test fixture runs in unit test mode (the system property idea.is.unit.test). */
  override fun isUnitTestMode(): Boolean = java.lang.Boolean.getBoolean("idea.is.unit.test")

  override fun dispose() {
    projects.toList().forEach { Disposer.dispose(it) }
    super.dispose()
    pool.shutdownNow()
  }

  /** Opens a project on [folder]: its services come from plugin.xml, its settings live in `.idea`. */
  fun openProject(folder: Path): HostProject = HostProject(this, folder.toAbsolutePath().normalize()).also {
    projects += it
    Disposer.register(this, it)
    registerServiceViewToolWindows(it)
    runStartupActivities(it)
  }

  /** Registers the own tool window of each serviceViewContributor whose view descriptor asks for one, as the Services view does. */
  private fun registerServiceViewToolWindows(project: HostProject) {
    for (contributor in project.extensions("com.intellij.serviceViewContributor")) {
      val descriptor = (contributor as com.intellij.execution.services.ServiceViewContributor<*>).getViewDescriptor(project)
      if (descriptor is com.intellij.execution.services.ServiceViewToolWindowDescriptor) {
        com.intellij.openapi.wm.ToolWindowManager.getInstance(project).registerToolWindow(descriptor.toolWindowId)
      }
    }
  }

  /** Runs the postStartupActivity extensions of plugin.xml on the opened [project]; a failing one is logged. */
  private fun runStartupActivities(project: HostProject) {
    for (registration in plugin.registrations.filter { it.kind == "com.intellij.postStartupActivity" }) {
      project.coroutineScope.launch {
        val activity = project.instantiate(Class.forName(registration.className, true, javaClass.classLoader))
        (activity as com.intellij.openapi.startup.ProjectActivity).execute(project)
      }
    }
  }

  companion object {
    private val HOST_SERVICES = mapOf(ProjectManager::class.java.name to HostProjectManager::class.java.name)

    /** Starts the application from the plugin.xml on the class path; settings are kept in [configDirectory]. */
    fun start(configDirectory: Path = Paths.get(System.getProperty("idea.config.path", System.getProperty("user.home") + "/.standin-host/config"))): HostApplication {
      val application = HostApplication(PluginXml.load(), configDirectory.resolve("options"))
      ApplicationManager.setApplication(application)
      return application
    }
  }
}

class HostProject(val application: HostApplication, val folder: Path) : HostComponentManager(application.messageBus as HostMessageBus, "Project ${folder.fileName}"), Project {
  init {
    declareListeners(this, application.plugin, "projectListeners")
  }

  override val registeredServices get() = application.plugin.projectServices

  /** The PSI manager is one of the host's own project services. */
  override fun <T> getService(serviceClass: Class<T>): T? =
    if (serviceClass == com.intellij.psi.PsiManager::class.java) serviceClass.cast(com.intellij.psi.PsiManager.getInstance(this))
    else super.getService(serviceClass)
  override val stateDirectory: Path get() = folder.resolve(".idea")
  private val extensionInstances = java.util.concurrent.ConcurrentHashMap<String, List<Any>>()

  /** The instances registered in plugin.xml for the extension point [name], created once for this project
      with the project's constructor forms. */
  fun extensions(name: String): List<Any> = extensionInstances.computeIfAbsent(name) {
    application.plugin.registrations.filter { it.kind == name && it.className.isNotEmpty() }.mapNotNull {
      try {
        instantiate(Class.forName(it.className, true, javaClass.classLoader))
      }
      catch (e: com.intellij.openapi.extensions.ExtensionNotApplicableException) {
        null // the extension does not apply here
      }
    }
  }
  override fun getName(): String = folder.fileName?.toString() ?: "project"
  override fun getBasePath(): String = folder.toString()
  override fun getLocationHash(): String = name + Integer.toHexString(folder.toString().hashCode())
  override fun dispose() {
    super.dispose()
    application.projects.remove(this)
  }
  override fun toString(): String = "Project '$folder'"
}

class HostProjectManager : ProjectManager() {
  private val application get() = ApplicationManager.getApplication() as HostApplication
  override fun getOpenProjects(): Array<Project> = application.projects.toTypedArray()
  override fun getDefaultProject(): Project = application.projects.firstOrNull() ?: error("No project is open")
}

/** Subscribes the listeners that plugin.xml declares in [section] on the bus of [container]. */
private fun declareListeners(container: HostComponentManager, plugin: PluginXml, section: String) {
  for (registration in plugin.registrations.filter { it.kind == section }) {
    val topic = registration.attributes["topic"] ?: continue
    (container.messageBus as HostMessageBus).declare(topic) {
      container.instantiate(Class.forName(registration.className, true, container.javaClass.classLoader))
    }
  }
}
