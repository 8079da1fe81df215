/*
 * Runs kubectl as a child process for every cluster, configuration and pod operation and turns its
 * output into strings, parsed lists, streamed text or exit codes. Most methods go through
 * kubectlCommand, which prepends the kubeconfig, context and namespace arguments to
 * buildProcessFlow. The resulting Flow of ProcessFlowEvent is consumed in one of three ways: a
 * ResultCollector for stdout text, a DefaultCollector for the exit code, or waitExitCode with
 * onEach hooks that forward output or the process handle to the caller. list and read share
 * processesSemaphore. The JSON/YAML reads also go through getWithTimeOut, which turns a timeout
 * into KubernetesConnectionTimeOutException.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.api.settings.KUBERNETES_DEFAULT_SHELL_COMMAND
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.kubernetes.wsl.getPathForFile
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.openapi.vfs.VirtualFile
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeout
import java.nio.file.Path

class KubectlExecutorImpl(project: Project) : KubectlExecutor(project) {

  // limits the number of kubectl processes running in parallel for list/read requests
  private val processesSemaphore = Semaphore(RegistryManager.getInstance().intValue("kubernetes.cluster.connection.parallelism", 4))

  /**
   * --client=true makes kubectl print only its own version, so this call works without a reachable
   * cluster or kubeconfig.
   */
  override suspend fun getVersion(kubectlPath: WslOrNativePath): String =
    buildProcessFlow(project, kubectlPath) { addParameters("version", "--client=true", "--output=yaml") }
      .collectAndGet(ResultCollector())
      .stdOutOrThrow

  /**
   * Uses buildProcessFlow directly because no --kubeconfig or --context applies here. --merge
   * combines all listed files, and --flatten inlines referenced files into one self-contained
   * document. Invalid virtual files are dropped first. Each remaining path is converted with
   * getPathForFile against the configured kubectl path. For two files the variable becomes "a:b"
   * on Unix and "a;b" on Windows.
   */
  override suspend fun getConfiguration(kubeConfigFiles: Set<VirtualFile>): String =
    buildProcessFlow(project, KubernetesApiGlobalSettings.getInstance().kubectlPath) {
      addParameter("config")
      addParameter("view")
      addParameters("--merge=true")
      addParameters("--flatten=true")
      val existingConfigFilePaths = kubeConfigFiles.filter { it.isValid }
                              .map { virtualFile -> getPathForFile(KubernetesApiGlobalSettings.getInstance().kubectlPath, virtualFile).toString() }
      // kubectl reads the files to merge from KUBECONFIG; it takes no file arguments.
      withEnvironment("KUBECONFIG", existingConfigFilePaths.joinToString(java.io.File.pathSeparator))
    }
      .collectAndGet(ResultCollector())
      .stdOutOrThrow

  /**
   * The namespace is passed as null, so no namespace argument is added. Every output event goes to
   * the context's log publisher, and the exit code comes back once the proxy process ends.
   */
  override suspend fun runProxyForContextOnPort(context: Context, port: Int): Int =
    kubectlCommand(context, null) {
      addParameter("proxy")
      addParameter("--port=$port")
    }.onEach { logPublisher(project, context).invoke(it) }
      .collectAndGet(DefaultCollector())
      .exitCode

  /**
   * Runs without context flags. stderr is only logged at info level, not treated as a failure, so
   * warnings about shadowed or invalid plugins do not stop the listing.
   */
  override suspend fun getInstalledPlugins(context: Context): List<String> {
    val result = buildProcessFlow(project, KubernetesApiGlobalSettings.getInstance().kubectlPath) {
      addParameter("plugin")
      addParameter("list")
    }.collectAndGet(ResultCollector())

    if (result.stdError.isNotEmpty()) {
      logger<KubectlExecutor>().info("`kubectl plugin list` returns stderr: ${result.stdError}")
    }

    // Keeps one entry per non-empty stdout line, minus the header line kubectl prints before the
    // plugin paths.
    return result.stdOut.toString()
      .lines()
      .filter { it.isNotEmpty() && !it.startsWith("The following compatible plugins are available") }
  }

  override suspend fun <L : KubernetesListObject> list(context: Context, entity: KubernetesEntity<*, L>, namespace: String?): L {
    // This only logs an assertion error when a namespace is passed for a cluster-scoped kind;
    // execution continues.
    thisLogger().assertTrue(entity.isNamespaced || namespace == null, "Namespace should not be passed for ${entity.displayableKinds}")
    val content =
      processesSemaphore.withPermit {
        getWithTimeOut(context, KubernetesBundle.message("resources.list.progressTitle", entity.displayableKinds), namespace) {
          addParameter("get")
          addParameter(entity.resource)
          // For a namespaced kind, a null or blank namespace lists across every namespace, e.g.
          // "get <resource> --all-namespaces --sort-by=.metadata.name -ojson". A null namespace
          // also makes kubectlCommand skip its namespace argument, so the two never conflict.
          if (entity.isNamespaced && namespace.isNullOrBlank()) {
            addParameter("--all-namespaces")
          }
          addParameters("--sort-by=.metadata.name")
          addParameters("-ojson")
        }
      }
    return json.deserialize(content, entity.listType.java)
  }

  /**
   * A namespaced resource must carry metadata.namespace, and every resource a name, or the !!
   * throws before kubectl runs. Both branches hold a semaphore permit. Only the YAML branch is
   * bounded by the request timeout; describe runs until kubectl exits.
   */
  override suspend fun <T : KubernetesObject> read(context: Context, entity: KubernetesEntity<T, *>, resource: T, describe: Boolean): String {
    val metadata = resource.metadata
    val namespace = if (entity.isNamespaced) metadata.namespace!! else null
    val name = metadata.name!!
    return processesSemaphore.withPermit {
      if (describe) {
        kubectlCommand(context, namespace) {
          addParameter("describe")
          addParameter(entity.resource)
          addParameter(name)
        }.collectAndGet(ResultCollector()).stdOutOrThrow
      }
      else {
        getWithTimeOut(context, KubernetesBundle.message("resources.read.progressTitle"), namespace) {
          addParameter("get")
          addParameter(entity.resource)
          addParameter(name)
          addParameters("-oyaml")
        }
      }
    }
  }

  /**
   * Uses the same namespace rule as read but takes no semaphore permit and has no timeout.
   */
  override suspend fun <T : KubernetesObject> delete(context: Context, entity: KubernetesEntity<T, *>, resource: T): String {
    val metadata = resource.metadata
    val namespace = if (entity.isNamespaced) metadata.namespace!! else null
    return kubectlCommand(context, namespace) {
      addParameter("delete")
      addParameter(entity.resource)
      addParameter(metadata.name!!)
    }.collectAndGet(ResultCollector()).stdOutOrThrow
  }

  /**
   * Each stdout chunk goes to onOutput as it arrives. The exit code is awaited but not returned.
   */
  override suspend fun downloadCustomResourceDefinitions(context: Context, onOutput: (String) -> Unit) {
    kubectlCommand(context) {
      addParameter("get")
      addParameter("crd")
      // The definitions are saved as YAML for the editor model.
      addParameters("-oyaml")
    }.onEach(handleProcessOutput(onOutput)).waitExitCode()
  }

  /**
   * --follow keeps kubectl running until the process is stopped. The caller gets the
   * ProcessHandler through onProcessReady to control it, and the exit code is returned when it
   * ends.
   */
  override suspend fun streamPodLog(context: Context,
                                    namespace: String,
                                    name: String,
                                    container: String,
                                    onProcessReady: (ProcessHandler) -> Unit): Int {
    return kubectlCommand(context, namespace) {
      addParameter("logs")
      addParameter(name)
      addParameter("--follow")
      addParameter("--container=$container")
    }.onEach { output ->
      when (output) {
        is ProcessFlowEvent.OnProcessReady -> onProcessReady.invoke(output.processHandle)
        else -> Unit
      }
    }.waitExitCode()
  }

  /**
   * Without --follow, kubectl prints the current log and exits.
   */
  override suspend fun downloadPodLog(context: Context, namespace: String, name: String, container: String, onOutput: (String) -> Unit) {
    kubectlCommand(context, namespace) {
      addParameter("logs")
      addParameter(name)
      addParameter("--container=$container")
    }.onEach(handleProcessOutput(onOutput)).waitExitCode()
  }

  /**
   * --stdin and --tty are added only when requested. The caller gets the live process through
   * onProcessReady.
   */
  override suspend fun attachPodConsole(context: Context,
                                        namespace: String,
                                        name: String,
                                        container: String,
                                        stdin: Boolean,
                                        tty: Boolean,
                                        onProcessReady: (ProcessHandler) -> Unit): Int {
    return kubectlCommand(context, namespace) {
      addParameter("attach")
      addParameter(name)
      if (stdin) addParameter("--stdin")
      if (tty) addParameter("--tty")
      addParameter("--container=$container")
    }.onEach { output ->
      when (output) {
        is ProcessFlowEvent.OnProcessReady -> onProcessReady.invoke(output.processHandle)
        else -> Unit
      }
    }.waitExitCode()
  }

  /**
   * "--" ends kubectl's own options, so the shell and "-i" are passed to the container command.
   * For example: exec --stdin --tty web --container=app -- <shell> -i. The shell comes from
   * project settings, with KUBERNETES_DEFAULT_SHELL_COMMAND as the fallback.
   */
  override suspend fun runPodShell(context: Context,
                                   namespace: String,
                                   name: String,
                                   container: String,
                                   onProcessReady: (ProcessHandler) -> Unit): Int {
    return kubectlCommand(context, namespace) {
      addParameter("exec")
      addParameter("--stdin")
      addParameter("--tty")
      addParameter(name)
      addParameter("--container=$container")
      addParameter("--")
      addParameter(apiProjectSettings.state.shellCommand ?: KUBERNETES_DEFAULT_SHELL_COMMAND)
      addParameter("-i")
    }.onEach { output ->
      when (output) {
        is ProcessFlowEvent.OnProcessReady -> onProcessReady.invoke(output.processHandle)
        else -> Unit
      }
    }.waitExitCode()
  }

  override suspend fun forwardPortsToPod(context: Context,
                                         entity: KubernetesEntity<*, *>,
                                         namespace: String,
                                         name: String,
                                         portForwarding: PortForwarding,
                                         onProcessReady: (ProcessHandler) -> Unit): Int =
    kubectlCommand(context, namespace) {
      addParameter("port-forward")
      addParameter("${entity.resource}/$name")
      addParameters("--address", portForwarding.addresses.joinToString(","), *portForwarding.mappings.toTypedArray())
    }.onEach { output ->
      when (output) {
        is ProcessFlowEvent.OnProcessReady -> onProcessReady.invoke(output.processHandle)
        else -> Unit
      }
    }.waitExitCode()

  /**
   * --all-containers=true merges the logs of every container in the deployment's pods, so no
   * container name is needed.
   */
  override suspend fun streamDeploymentLog(context: Context,
                                           namespace: String,
                                           name: String,
                                           onProcessReady: (ProcessHandler) -> Unit): Int =
    kubectlCommand(context, namespace) {
      addParameter("logs")
      addParameter("deployment/$name")
      addParameter("--follow")
      addParameter("--all-containers=true")
    }.onEach { output ->
      when (output) {
        is ProcessFlowEvent.OnProcessReady -> onProcessReady.invoke(output.processHandle)
        else -> Unit
      }
    }.waitExitCode()

  override suspend fun downloadDeploymentLog(context: Context, namespace: String, name: String, onOutput: (String) -> Unit) {
    kubectlCommand(context, namespace) {
      addParameter("logs")
      addParameter("deployment/$name")
      addParameter("--all-containers=true")
    }.onEach(handleProcessOutput(onOutput)).waitExitCode()
  }

  /**
   * The namespace defaults to the context's current one, which applies to manifests without their
   * own namespace.
   */
  override suspend fun create(context: Context, path: Path): Int =
    kubectlCommand(context) {
      addParameters("create")
      addParameters("-f", path.toString())
    }.onEach { logPublisher(project, context).invoke(it) }.waitExitCode()

  /**
   * Adds one "-f" pair per path, e.g. two paths give "apply -f a -f b", so all files are applied
   * in a single kubectl run.
   */
  override suspend fun apply(context: Context, paths: List<Path>): Int =
    kubectlCommand(context) {
      addParameters("apply")
      paths.forEach { path -> addParameters("-f", path.toString()) }
    }.onEach { logPublisher(project, context).invoke(it) }.waitExitCode()

  override suspend fun delete(context: Context, paths: List<Path>): Int =
    kubectlCommand(context) {
      addParameter("delete")
      paths.forEach { path -> addParameters("-f", path.toString()) }
    }.onEach { logPublisher(project, context).invoke(it) }.waitExitCode()

  /**
   * Fetches the cluster's raw OpenAPI v2 document and streams it to onOutput, ignoring stderr.
   */
  override suspend fun downloadOpenApi(context: Context, onOutput: (String) -> Unit) {
    kubectlCommand(context) {
      addParameter("get")
      addParameter("--raw=/openapi/v2")
    }.onEach(handleProcessOutput(onOutput)).waitExitCode()
  }

  /**
   * The setting is in seconds, so 30 becomes 30000 ms. The collector is created outside
   * withTimeout so that stderr gathered before cancellation can be put into
   * KubernetesConnectionTimeOutException.
   */
  private suspend fun getWithTimeOut(context: Context,
                                     progressTitle: String,
                                     namespace: String? = context.currentNamespace,
                                     adjustCommandLine: FlowProcessBuilder.() -> Unit): String {
    val resultCollector = ResultCollector()
    return try {
      val timeOutMs = AdvancedSettings.getInt("kubernetes.kubectl.request.timeout.seconds").toLong() * 1000
      withTimeout(timeOutMs) {
        kubectlCommand(context, namespace) {
          title = progressTitle
          adjustCommandLine.invoke(this)
        }.collect(resultCollector)

        resultCollector.stdOutOrThrow
      }
    }
    catch (e: TimeoutCancellationException) {
      throw KubernetesConnectionTimeOutException(resultCollector.stdError.toString(), e)
    }
  }

  /**
   * Global flags come first, then the optional namespace argument, then the caller's subcommand.
   * Passing null as namespace omits the argument; the default is the context's current namespace.
   */
  private fun kubectlCommand(context: Context,
                             namespace: String? = context.currentNamespace,
                             builder: FlowProcessBuilder.() -> Unit): Flow<ProcessFlowEvent> =
    buildProcessFlow(project, KubernetesApiGlobalSettings.getInstance().kubectlPath) {
      addParameters("--kubeconfig", getPathForFile(KubernetesApiGlobalSettings.getInstance().kubectlPath, configurationPath))
      addParameters("--context", context.name)
      namespace?.toNamespaceParameter()?.let { addParameter(it) }
      builder.invoke(this)
      // Progress is shown only when the builder set a title, which among these methods only
      // getWithTimeOut does.
      title?.let { withProgress = true }
    }

  private val apiProjectSettings
    get() = KubernetesApiProjectSettings.getInstance(project)

  /**
   * Forwards only stdout text. stderr and lifecycle events are ignored, so errors reach the caller
   * only through the exit code path.
   */
  private fun handleProcessOutput(onOutput: (String) -> Unit): suspend (ProcessFlowEvent) -> Unit = { event ->
    if (event is ProcessFlowEvent.OnProcessOutput.OnStdOut) {
      onOutput(event.processEvent.text)
    }
  }
}
