/*
 * Keeps one kubectl port-forward process per database port-forwarding config in a project, shared
 * through a concurrent map of futures. A caller asks startPortForwardingOrGetExistingProcess for a
 * config and gets either the live or still-pending future already stored, or a newly registered
 * future while kubectl is launched in the service coroutine scope. That future completes with the
 * process handler only after the listener sees "Forwarding" on standard output. It fails if the
 * process ends, does not start or the config lacks a field. When a data source's driver
 * terminates, the matching entry is removed and its process destroyed.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.database.console.JdbcDriverManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.run.ConsoleRunConfiguration
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.kubernetes.api.KubectlExecutor
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class KubernetesProviderForDB(private val project: Project, private val coroutineScope: CoroutineScope) {

  companion object {
    fun getInstance(project: Project): KubernetesProviderForDB = project.service()
  }

  /**
   * Entries are added only by putIfAbsent or replace in the start method and removed only by
   * stopProcess, so at most one future exists per config.
   */
  private val config2Process = ConcurrentHashMap<KubernetesDBPortForwardingConfig, CompletableFuture<ProcessHandler>>()

  init {
    project.messageBus.connect(coroutineScope).subscribe(JdbcDriverManager.TOPIC, object : JdbcDriverManager.Listener {
      override fun onTerminated(dataSource: LocalDataSource, configuration: ConsoleRunConfiguration?) {
        // The entry is found by equality with the map key, so only a process started for an equal
        // config is stopped.
        val config = KubernetesPortForwardingDataSourceOptionProvider.loadConfig(dataSource)
        stopProcess(config)
      }
    })
  }

  fun startPortForwardingOrGetExistingProcess(config: KubernetesDBPortForwardingConfig): CompletableFuture<ProcessHandler> {
    val newProcessFuture = CompletableFuture<ProcessHandler>()
    // Two attempts let the call retry putIfAbsent when a concurrent stopProcess removes the entry
    // between a failed replace and the lookup.
    var attemptCount = 0
    var initNewProcess = false
    // Reuse a running process for this config; a terminated or failed one is replaced by the new future
    while (!initNewProcess && attemptCount < 2) {
      attemptCount++
      val existingProcessFuture = config2Process.putIfAbsent(config, newProcessFuture)
      if (existingProcessFuture != null) {
        try {
          // getNow(null) yields null while the start is pending, so a pending start is shared; it
          // throws if that future failed, which leads to the catch branch.
          val process = existingProcessFuture.getNow(null)
          if (process?.isProcessTerminated != true) {
            return existingProcessFuture
          }
          // replace succeeds only if the map still holds the same stale future; otherwise the
          // future another caller installed is returned, or the loop retries if the entry is gone.
          if (!config2Process.replace(config, existingProcessFuture, newProcessFuture)) {
            return config2Process[config] ?: continue
          }
        }
        catch (t: Throwable) {
          if (!config2Process.replace(config, existingProcessFuture, newProcessFuture)) {
            return config2Process[config] ?: continue
          }
        }
      }
      // Reached once this call's future is in the map, so this call owns starting the process.
      initNewProcess = true
    }
    if (initNewProcess) {
      // Each missing field fails the registered future before throwing, so callers already waiting
      // on it see the error; the next call replaces that failed future through the catch branch.
      val context = config.getContext(KubernetesApiProvider.getInstance(project)) ?: failNewProcess(newProcessFuture, config)
      val namespace = config.namespace ?: failNewProcess(newProcessFuture, config)
      val entity = config.entity ?: failNewProcess(newProcessFuture, config)
      val resource = config.resource ?: failNewProcess(newProcessFuture, config)
      val hostPort = config.hostPort ?: failNewProcess(newProcessFuture, config)
      val containerPort = config.containerPort ?: failNewProcess(newProcessFuture, config)

      // For example, hostPort 5433 and containerPort 5432 give "5433:5432", forwarding
      // localhost:5433 to the pod's port 5432.
      val mapping = "$hostPort:$containerPort"
      val handler = CoroutineExceptionHandler { _, throwable ->
        newProcessFuture.completeExceptionally(throwable)
      }
      // The listener completes this inner future; only its success completes newProcessFuture with
      // the handler.
      val connectionEstablishedForNewProcess = CompletableFuture<Unit>()
      val listener = wiseCheckForForwardingStart(connectionEstablishedForNewProcess)
      var processStarted = false
      coroutineScope.async(handler) {
        KubectlExecutor.getInstanceAsync(project).forwardPortsToPod(context,
                                                                    entity,
                                                                    namespace,
                                                                    resource,
                                                                    PortForwarding(listOf("localhost"), listOf(mapping))) { processHandler ->
          processStarted = true
          // The listener is attached inside the start callback so output from the first moments of
          // the process is collected.
          processHandler.addProcessListener(listener)
          connectionEstablishedForNewProcess.whenComplete { _, error ->
            if (error != null) {
              newProcessFuture.completeExceptionally(error)
            }
            else {
              newProcessFuture.complete(processHandler)
            }
          }
        }
      }.invokeOnCompletion { t ->
        // Without a started process, such as when kubectl is not found, the listener never completes the future.
        if (t != null || !processStarted) newProcessFuture.completeExceptionally(t ?: IllegalStateException("kubectl port-forward did not start for $config"))
      }
      // The future is returned before kubectl runs, so callers must wait on it for the handler.
      return newProcessFuture
    }
    else {
      // Reached only when both attempts found the entry removed right after a failed replace.
      throw RuntimeException("Can't create new process db connection: $config")
    }
  }

  private fun failNewProcess(future: CompletableFuture<ProcessHandler>, config: KubernetesDBPortForwardingConfig): Nothing {
    val error = IllegalStateException("Incomplete port forwarding config: $config")
    future.completeExceptionally(error)
    throw error
  }

  private fun stopProcess(config: KubernetesDBPortForwardingConfig) {
    // thenAccept destroys only a process whose future completed successfully; a failed start has
    // nothing to destroy.
    config2Process.remove(config)?.thenAccept { it.destroyProcess() }
  }

  /**
   * A CompletableFuture completes once, so a termination after "Forwarding" was seen leaves the
   * success in place.
   */
  private fun wiseCheckForForwardingStart(future: CompletableFuture<Unit>) = object : ProcessListener {
    val output = StringBuilder()
    val error = StringBuilder()
    override fun processTerminated(event: ProcessEvent) {
      completeFutureWithError()
    }

    override fun processWillTerminate(event: ProcessEvent, willBeDestroyed: Boolean) {
      completeFutureWithError()
    }

    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
      if (outputType == ProcessOutputType.STDERR) {
        error.append(event.text)
      }
      else {
        output.append(event.text)
        // Searching all accumulated stdout still finds the marker when it arrives split across
        // chunks.
        if (output.contains("Forwarding") == true) {
          future.complete(Unit)
        }
      }
    }

    private fun completeFutureWithError() {
      // A blank buffer is reported as "empty output", so the message always shows both streams.
      future.completeExceptionally(RuntimeException("Problem during starting port forwarding process. \n" +
                                                    "Error output: ${error.ifBlank { "empty output" }}. \n" +
                                                    "General output: ${output.ifBlank { "empty output" }}"))
    }

    override fun processNotStarted() {
      completeFutureWithError()
    }
  }
}
