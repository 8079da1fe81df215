/*
 * Lists Kubernetes contexts, namespaces and named resources, and runs kubectl port-forward
 * processes for database data sources, one per distinct forwarding config. The processes are
 * cached as futures in a concurrent map, so concurrent requests for an equal config share one
 * process, while a terminated or failed entry is swapped for a fresh placeholder. A project
 * message-bus subscription removes the entry and destroys its process when a data source's JDBC
 * driver reports termination. A new process counts as ready only once its standard output contains
 * "Forwarding" within five seconds; otherwise it is destroyed and its future fails.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.database.console.JdbcDriverManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.run.ConsoleRunConfiguration
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubeConfigEntity
import com.intellij.kubernetes.api.KubectlExecutor
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import io.kubernetes.client.openapi.models.V1NamespaceList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.util.EnumMap
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

@Service(Service.Level.PROJECT)
class KubernetesProviderForDB(private val project: Project, private val coroutineScope: CoroutineScope) {
  /**
   * Holds futures rather than handlers so a placeholder can be published before kubectl starts;
   * entries leave only through stopProcess or a compare-and-replace in
   * startPortForwardingOrGetExistingProcess.
   */
  private val config2Process = ConcurrentHashMap<KubernetesDBPortForwardingConfig, CompletableFuture<ProcessHandler>>()

  init {
    // Tying the connection to coroutineScope ends the subscription when the service's scope is
    // cancelled.
    val mbConnection = project.messageBus.connect(coroutineScope)
    mbConnection.subscribe(JdbcDriverManager.TOPIC, object : JdbcDriverManager.Listener {
      override fun onTerminated(dataSource: LocalDataSource, configuration: ConsoleRunConfiguration?) {
        // The lookup in stopProcess works only if the reloaded config equals the key used when
        // forwarding started.
        val config = KubernetesPortForwardingDataSourceOptionProvider.loadConfig(dataSource)
        stopProcess(config)
      }
    })
  }

  suspend fun getContexts(): Set<String> {
    val api = KubernetesApiProvider.getInstanceAsync(project)
    // LinkedHashSet keeps the API's order and drops duplicate context names.
    return api.getExistingContexts().mapTo(LinkedHashSet()) { it.name }
  }

  suspend fun getNamespaces(context: String): List<String> {
    val executor = KubectlExecutor.getInstanceAsync(project)
    val items = (executor.list(executor.context(context), KubernetesEntity.Namespace, null) as V1NamespaceList).items
    // Namespaces without metadata or a name are skipped rather than failing the list.
    return items.mapNotNull { it.metadata?.name }
  }

  suspend fun getResources(context: String, namespace: String, resourceType: String): List<String> {
    val resource = entity(resourceType)
    val executor = KubectlExecutor.getInstanceAsync(project)
    val items = executor.list(executor.context(context), resource, namespace).items
    return items.mapNotNull { it.metadata?.name }
  }

  /**
   * Matching ignores case, so "StatefulSet" and "statefulset" both map to StatefulSet; any other
   * text throws IllegalStateException.
   */
  private fun entity(resourceType: String): KubernetesEntity<*, *> = when (resourceType.lowercase(Locale.getDefault())) {
    "pod" -> KubernetesEntity.Pod
    "deployment" -> KubernetesEntity.Deployment
    "statefulset" -> KubernetesEntity.StatefulSet
    "replicaset" -> KubernetesEntity.ReplicaSet
    "service" -> KubernetesEntity.Service
    else -> error("Unknown resource type: $resourceType")
  }

  /** The context [name] of the kubeconfig that the executor runs kubectl with (the provider writes it from the project's kubeconfig files). */
  private fun KubectlExecutor.context(name: String): Context =
    Context(name, configurationPath.toUri().toString(), EnumMap(KubeConfigEntity::class.java))

  /**
   * Makes at most two attempts to claim the map slot for config. A first caller finds it empty and
   * starts a process; a second caller arriving while that future is pending gets the same future
   * back; a caller finding a terminated or failed process atomically replaces it and starts anew.
   */
  internal fun startPortForwardingOrGetExistingProcess(config: KubernetesDBPortForwardingConfig): CompletableFuture<ProcessHandler> {
    val newProcessFuture = CompletableFuture<ProcessHandler>()

    var initNewProcess = false
    var attemptCount = 0
    while (!initNewProcess && attemptCount < 2) {
      attemptCount++

      val existingProcessFuture = config2Process.putIfAbsent(config, newProcessFuture)
      if (existingProcessFuture != null) {
        try {
          // getNow throws if the cached future failed, which sends control to the catch branch to
          // replace it.
          val process = existingProcessFuture.getNow(null)
          if (process == null || !process.isProcessTerminated) {
            return existingProcessFuture
          }
          else if (config2Process.replace(config, existingProcessFuture, newProcessFuture)) {
            initNewProcess = true
          } else {
            // Losing the replace race returns the winner's future; if the entry vanished
            // meanwhile, for example through stopProcess, the loop retries once.
            return config2Process[config] ?: continue
          }
        }
        catch (e: Throwable) {
          if (config2Process.replace(config, existingProcessFuture, newProcessFuture)) {
            initNewProcess = true
          }
          else {
            return config2Process[config] ?: continue
          }
        }
      }
      else {
        initNewProcess = true
      }
    }

    // Reached only when both attempts saw the slot change under them.
    if (!initNewProcess) throw RuntimeException("Can't create new process db connection: $config")

    // All fields are required here; a null field fails the placeholder future before it throws, so
    // the next request for this config starts anew.
    val context = config.context ?: failNewProcess(newProcessFuture, config)
    val namespace = config.namespace ?: failNewProcess(newProcessFuture, config)
    val resourceType = config.resourceType ?: failNewProcess(newProcessFuture, config)
    val resource = config.resource ?: failNewProcess(newProcessFuture, config)
    val hostPort = config.hostPort ?: failNewProcess(newProcessFuture, config)
    val containerPort = config.containerPort ?: failNewProcess(newProcessFuture, config)

    // For example hostPort 5433 and containerPort 5432 give "5433:5432".
    val mapping = "$hostPort:$containerPort"

    // An exception thrown inside the coroutine, such as kubectl not starting, fails the returned
    // future instead of leaving callers waiting; async keeps it from the handler, so the completion
    // handler below hands it on.
    val handler = CoroutineExceptionHandler { _, exception -> newProcessFuture.completeExceptionally(exception) }

    val connectionEstablishedForNewProcess = CompletableFuture<Unit>()
    val listener = wiseCheckForForwardingStart(connectionEstablishedForNewProcess)
    // Set inside the kubectl callback and read in invokeOnCompletion to tell whether a process
    // ever existed.
    var processStarted = false

    coroutineScope.async(handler) {
      val executor = KubectlExecutor.getInstanceAsync(project)
      // Binds the forwarded port on localhost only.
      val portForwarding = PortForwarding(listOf("localhost"), listOf(mapping))
      executor.forwardPortsToPod(
        executor.context(context), entity(resourceType), namespace, resource, portForwarding
      ) { process ->
        processStarted = true
        process.addProcessListener(listener)
        // orTimeout fails this future with a TimeoutException if "Forwarding" has not appeared
        // within five seconds.
        connectionEstablishedForNewProcess
          .orTimeout(5, TimeUnit.SECONDS)
          .handle { _, throwable ->
            if (throwable == null) { // it is success
              newProcessFuture.complete(process)
            } else {
              // The process is destroyed so a timed-out or failed start does not leave kubectl
              // running behind a failed future.
              process.destroyProcess()
              newProcessFuture.completeExceptionally(throwable)
            }
          }
      }
    }.invokeOnCompletion { t ->
      // Without a started process, such as when kubectl is not found, the listener never completes the future.
      if (t != null || !processStarted) newProcessFuture.completeExceptionally(t ?: IllegalStateException("kubectl port-forward did not start for $config"))
    }

    return newProcessFuture
  }

  /**
   * Returning Nothing lets this be used on the right of the elvis checks above.
   */
  private fun failNewProcess(future: CompletableFuture<ProcessHandler>, config: KubernetesDBPortForwardingConfig): Nothing {
    val error = IllegalStateException("Incomplete port forwarding config: $config")
    future.completeExceptionally(error)
    throw error
  }

  private fun stopProcess(config: KubernetesDBPortForwardingConfig) {
    // thenAccept destroys the process once a still-pending start completes; a future that failed
    // destroys nothing.
    config2Process.remove(config)?.thenAccept { it.destroyProcess() }
  }

  /**
   * Turns kubectl's output and lifecycle into completion of future: success on the "Forwarding"
   * line, failure on any end or start failure that comes first.
   */
  private fun wiseCheckForForwardingStart(future: CompletableFuture<Unit>) : ProcessListener =
    object : ProcessListener {
      // Output is accumulated across chunks so a marker split between two text events still
      // matches.
      val output = StringBuilder()
      val error = StringBuilder()

      private fun completeFutureWithError() {
        val errorPart = if (error.isBlank()) "empty output" else error
        val outputPart = if (output.isBlank()) "empty output" else output
        future.completeExceptionally(RuntimeException("Problem during starting port forwarding process. \nError output: $errorPart. \nGeneral output: $outputPart"))
      }

      override fun processTerminated(event: ProcessEvent) {
        completeFutureWithError()
      }
      // Completing an already-completed future has no effect, so these callbacks after a
      // successful start do not undo it.
      override fun processWillTerminate(event: ProcessEvent, willBeDestroyed: Boolean) {
        completeFutureWithError()
      }
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (outputType == ProcessOutputType.STDERR) {
          error.append(event.text)
        }
        else {
          output.append(event.text)
          // Searches the whole accumulated output on each chunk, not only the new text.
          if (output.contains("Forwarding")) {
            future.complete(Unit)
          }
        }
      }
      override fun processNotStarted() {
        completeFutureWithError()
      }
    }


  companion object {
    /**
     * Returns the single project-level instance, whose init block subscribes to driver termination
     * events.
     */
    fun getInstance(project: Project): KubernetesProviderForDB = project.service()
  }
}
