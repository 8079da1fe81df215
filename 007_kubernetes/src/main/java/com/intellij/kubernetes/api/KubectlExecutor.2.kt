/*
 * Runs kubectl as a child process for one project, building each command line through a parameters
 * builder and collecting the resulting event flow. Most cluster calls go through kubectlCommand,
 * which prepends the kubeconfig path and context name, then lets each caller add its verb and
 * flags; a progress indicator is turned on only when a title is set. Output reaches the caller in
 * one of three ways: a collector that yields stdout or throws, a returned exit code, or callbacks
 * for stdout text and the started process handler. Only list and read share a semaphore that caps
 * how many of them run at once.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.api.config.KubernetesConfigurationHolder
import com.intellij.kubernetes.api.execution.ExecutionFlowParametersBuilder
import com.intellij.kubernetes.api.execution.addEnvironmentParameter
import com.intellij.kubernetes.api.execution.addParameter
import com.intellij.kubernetes.api.execution.addParameters
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.api.settings.KubernetesApiSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.wsl.MyWslPath
import com.intellij.kubernetes.wsl.Native
import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.kubernetes.wsl.getPathForFile
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.productMode.IdeProductMode
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.JSON
import io.kubernetes.client.openapi.models.V1ObjectMeta
import java.io.File
import java.nio.file.Path
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

@Service(Service.Level.PROJECT)
class KubectlExecutor(val project: Project) {

  /**
   * Construction is not stopped in frontend mode; the error is only logged.
   */
  init {
    if (IdeProductMode.isFrontend()) {
      logger<KubectlExecutor>().error("KubectlExecutor is not supposed to run in frontend mode")
    }
  }
  /**
   * Permits are read once from the registry, defaulting to 4, and are held only by list and read.
   */
  private val processesSemaphore = Semaphore(RegistryManager.getInstance().intValue("kubernetes.cluster.connection.parallelism", 4))
  /**
   * Compiled on first use from a registry pattern; runProxyForContextOnPort uses it to keep
   * matching output lines out of the log.
   */
  private val contextCancelledRegex: Regex by lazy {
    Regex(Registry.stringValue("kubernetes.proxy.default.go.context.cancellation.msg"))
  }

  /**
   * The default path is read from global settings at each call, so a caller can test a kubectl
   * path that is not yet saved.
   */
  suspend fun getVersion(kubectlPath: WslOrNativePath = KubernetesApiGlobalSettings.getInstance().kubectlPath): String {
    val resultCollector = ResultCollector()
    buildProcessFlow(project, kubectlPath) {
      title = KubernetesBundle.message("KubernetesToolLocationsPanel.kubectl.version.progressTitle")
      addParameters("version", "--client=true", "--output=yaml")
    }.collect(resultCollector)
    return resultCollector.stdOutOrThrow
  }

  /**
   * Runs kubectl config view --raw with KUBECONFIG listing every given file, and returns the
   * merged configuration text.
   */
  suspend fun getConfiguration(kubeConfigFiles: Set<VirtualFile>): String {
    val kubectlPath = KubernetesApiGlobalSettings.getInstance().kubectlPath
    val resultCollector = ResultCollector()
    buildProcessFlow(project, kubectlPath) {
      title = KubernetesBundle.message("KubectlExecutor.getConfiguration.progressTitle")
      addParameter("config")
      // A native path list uses the host separator, while a WSL kubectl runs under Linux and takes
      // ":"; for example files a and b become "/p/a:/p/b" there.
      val pathSeparator = when (kubectlPath) {
        is Native -> File.pathSeparator
        is MyWslPath -> ":"
      }
      addEnvironmentParameter(
        "KUBECONFIG",
        kubeConfigFiles.joinToString(separator = pathSeparator) { kubectlPath.getPathForFile(it.path) })
      addParameters("view", "--raw")
      // Set here because this path skips kubectlCommand, which would otherwise enable progress
      // from the title.
      setWithProgress(true)
    }.collect(resultCollector)
    return resultCollector.stdOutOrThrow
  }

  /**
   * Starts kubectl proxy for the context and suspends until the process ends, returning its exit
   * code; the served port is written to kubernetesProxyState while the process is still running.
   */
  suspend fun runProxyForContextOnPort(context: Context, kubernetesProxyState: KubernetesProxyState): Int {
    var portAlreadyPicked = false

    // Takes the port from the first "Starting to serve on ..." line printed by `kubectl proxy`
    fun parsePort(event: ProcessFlowEvent) {
      // The flag makes sure only the first matching stdout line sets the port, so later lines
      // cannot change it.
      if (portAlreadyPicked.not()
          && event is ProcessFlowEvent.OnProcessOutput.OnStdOut
      ) {
        val input = event.processEvent.text.trim()
        val result: MatchResult? = regex.find(input)
        result?.groupValues?.get(1)?.toIntOrNull()?.let {
          kubernetesProxyState.proxyPort = it
          portAlreadyPicked = true
        }
      }
    }

    // Only custom parameters saved for this context's name are used; the list is copied so
    // removing the port entry leaves the settings unchanged.
    val customParameters: MutableList<KubernetesApiSettings.ContextCustomProxyParameter> =
      readAction {
        KubernetesApiGlobalSettings.getInstance().contextProxyCustomParameters
          .filter { it.context == context.name }
          .toMutableList()
      }
    val resultCollector = DefaultCollector()
    kubectlCommand(context) {
      setMostlySilentProcess(true)
      // Any saved parameter starting with --port or -p counts as the port. For example, with
      // "--port=8080" and "--accept-hosts=x" saved, the command becomes proxy --port=8080
      // --accept-hosts=x. With no port saved, "--port=0" is passed and the real port is read back
      // through parsePort.
      var portParam = customParameters.firstOrNull { it.parameter.startsWith("--port") || it.parameter.startsWith("-p") }
      if (portParam != null) {
        customParameters.remove(portParam)
      }
      else {
        portParam = KubernetesApiSettings.ContextCustomProxyParameter(context.name, "--port=0")
      }
      addParameters("proxy", portParam.parameter)
      customParameters.map { it.parameter }.forEach { addParameter(it) }
      addAppendServerPathParameterIfNeeded(context)
    }
      .onEach { parsePort(it) }
      .onEach { if (it !is ProcessFlowEvent.OnProcessOutput || !contextCancelledRegex.containsMatchIn(it.processEvent.text)) (logPublisher(project, context)(it)) }
      .collect(resultCollector)
    return resultCollector.exitCode
  }

  /**
   * Failure is not reported here: stderr is only logged at info level, and stdout is still parsed.
   */
  suspend fun getInstalledPlugins(context: Context): List<String> {
    val resultCollector = ResultCollector()
    buildProcessFlow(project, KubernetesApiGlobalSettings.getInstance().kubectlPath) {
      addParameters("plugin", "list", "--name-only=true")
    }.collect(resultCollector)
    if (resultCollector.stdError.isNotEmpty()) {
      logger<KubectlExecutor>().info("`kubectl plugin list` returns stderr: " + resultCollector.stdError)
    }
    // Empty lines and the header line are dropped, leaving one plugin name per remaining line.
    val pluginsOrExceptions = resultCollector.stdOut.lines()
      .filter { line -> line.isNotEmpty() && !line.startsWith("The following compatible plugins are available") }
    return pluginsOrExceptions
  }

  /**
   * Runs get for the resource with json output and deserializes it into the entity's list type. A
   * null namespace on a namespaced entity gives --all-namespaces=true; a namespace on a
   * cluster-wide entity fails the assertion.
   */
  suspend fun <L : KubernetesListObject> list(context: Context, entity: KubernetesEntity<*, L>, namespace: String? = null): L {
    thisLogger().assertTrue(entity.isNamespaced || namespace == null, "Namespace should not be passed for " + entity.displayableKinds)
    // The permit is held for the whole timed command, so extra calls wait here rather than
    // starting more processes.
    val content: String = processesSemaphore.withPermit {
      getWithTimeOut(context, KubernetesBundle.message("resources.list.progressTitle", entity.displayableKinds)) {
        addParameters(entity.resource, toOutputParameter("json"))
        if (entity.isNamespaced) {
          val namespaceParameter = namespace?.let { toNamespaceParameter(it) } ?: "--all-namespaces=true"
          addParameter(namespaceParameter)
        }
      }
    }
    return JSON.deserialize(content, entity.listType.java)
  }

  /**
   * Returns kubectl describe text when describe is true, otherwise the resource as yaml. Name, and
   * namespace for namespaced entities, must be set in the metadata, or the !! throws before any
   * process starts.
   */
  suspend fun <T : KubernetesObject> read(context: Context, entity: KubernetesEntity<T, *>, resource: T, describe: Boolean): String {
    val metadata: V1ObjectMeta = resource.metadata
    val namespace: String? = if (entity.isNamespaced) metadata.namespace!! else null
    val name: String = metadata.name!!
    return processesSemaphore.withPermit {
      // Describe is not wrapped in getWithTimeOut, so it has no request timeout, though it still
      // holds a semaphore permit.
      if (describe) {
        val resultCollector = ResultCollector()
        kubectlCommand(context) {
          title = KubernetesBundle.message("resources.describe.progressTitle", entity.displayableKind)
          addParameter("describe")
          addParameters(entity.resource, name)
          namespace?.let { toNamespaceParameter(it)?.let { addParameter(it) } }
        }
          .collect(resultCollector)
        resultCollector.stdOutOrThrow
      }
      else {
        getWithTimeOut(context, KubernetesBundle.message("resources.read.progressTitle")) {
          addParameters(entity.resource, toOutputParameter("yaml"))
          addParameter(name)
          namespace?.let { toNamespaceParameter(it)?.let { addParameter(it) } }
        }
      }
    }
  }

  /**
   * Deletes one named resource and returns stdout, throwing through stdOutOrThrow on failure;
   * namespaced entities need metadata.namespace.
   */
  suspend fun <T : KubernetesObject> delete(context: Context, entity: KubernetesEntity<T, *>, resource: T): String {
    val metadata = resource.metadata
    val resultCollector = ResultCollector()
    kubectlCommand(context) {
      title = KubernetesBundle.message("resources.delete.progressTitle", entity.displayableKind)
      addParameter("delete")
      addParameters(entity.resource, metadata.name!!)
      if (entity.isNamespaced) {
        addParameter(toNamespaceParameter(metadata.namespace!!))
      }
    }
      .onEach {
        val logPublisher = logPublisher(project, context, false)
        logPublisher(it)
      }
      .collect(resultCollector)
    return resultCollector.stdOutOrThrow
  }

  /**
   * Fetches the OpenAPI v2 document raw, sending only stdout text to outputHandler, and returns
   * the exit code.
   */
  suspend fun downloadOpenApi(context: Context, outputHandler: (String) -> Unit): Int {
    val logPublisher: suspend (processEvent: ProcessFlowEvent) -> Unit = handleProcessEvent(outputHandler)
    return kubectlCommand(context) {
      addParameter("get")
      // With clusterPath "/c1" the flag is --raw=/c1/openapi/v2; with no clusterPath it is
      // --raw=/openapi/v2.
      addParameter("--raw=" + (context.clusterPath ?: "") + "/openapi/v2")
      addParameter(toNamespaceParameter(context.currentNamespace))
    }.onEach(logPublisher).waitExitCode()
  }

  suspend fun downloadCustomResourceDefinitions(context: Context, outputHandler: (String) -> Unit): Int {
    val logPublisher: suspend (processEvent: ProcessFlowEvent) -> Unit = handleProcessEvent(outputHandler)
    return kubectlCommand(context) {
      addParameter("get")
      addParameters("customresourcedefinitions", toOutputParameter("yaml"))
      addParameter(toNamespaceParameter(context.currentNamespace))
    }.onEach(logPublisher).waitExitCode()
  }

  /**
   * Follows a container's log. onProcessReady gets the handler once the process starts, so the
   * caller can attach a console, and the call returns the exit code after the stream ends.
   */
  suspend fun streamPodLog(context: Context, namespace: String, name: String, container: String, onProcessReady: (ProcessHandler) -> Unit): Int =
    kubectlCommand(context) {
      addParameter("logs")
      addPodContainerParameters(name, container)
      addFollowParameter()
      addParameter(toNamespaceParameter(namespace))
    }.onEach { if (it is ProcessFlowEvent.OnProcessStarted) onProcessReady(it.processEvent.processHandler) }.waitExitCode()

  /**
   * Fetches the log once, without follow, sending each stdout chunk to onOutput.
   */
  suspend fun downloadPodLog(context: Context, namespace: String, name: String, container: String, onOutput: (String) -> Unit) {
    kubectlCommand(context) {
      title = KubernetesBundle.message("KubectlExecutor.download.pod.log.progressTitle")
      addParameter("logs")
      addPodContainerParameters(name, container)
      addParameter(toNamespaceParameter(namespace))
    }.onEach(handleProcessEvent(onOutput)).waitExitCode()
  }

  suspend fun attachPodConsole(context: Context,
                               namespace: String, name: String, container: String,
                               stdin: Boolean, tty: Boolean, onProcessReady: (ProcessHandler) -> Unit): Int =
    kubectlCommand(context) {
      // Process input stays disabled unless stdin is requested, and a pty is used only for tty.
      setDisableProcessInput(stdin.not())
      setPty(tty)
      addParameter("attach")
      addPodContainerParameters(name, container)
      addConsoleParameters(stdin, tty)
      addParameter(toNamespaceParameter(namespace))
    }.onEach { if (it is ProcessFlowEvent.OnProcessStarted) onProcessReady(it.processEvent.processHandler) }.waitExitCode()

  suspend fun runPodShell(context: Context,
                          namespace: String, name: String, container: String,
                          onProcessReady: (ProcessHandler) -> Unit): Int =
    kubectlCommand(context) {
      // The namespace flag goes before the exec verb, and the shell path goes after "--" so
      // kubectl passes it to the container as the command.
      addParameter(toNamespaceParameter(namespace))
      setPty(true)
      setDisableProcessInput(false)
      addParameter("exec")
      addPodContainerParameters(name, container)
      addConsoleParameters(true, true)
      addParameters("--", project.getDefaultShellBinPath())
    }.onEach { if (it is ProcessFlowEvent.OnProcessStarted) onProcessReady(it.processEvent.processHandler) }.waitExitCode()

  /**
   * Returns the event flow uncollected; the caller decides when to collect it and handles its
   * events.
   */
  fun forwardPortsToPod(context: Context, portForwarding: PortForwarding): Flow<ProcessFlowEvent> =
    kubectlCommand(context) {
      setPty(true)
      setDisableProcessInput(false)
      addParameter("port-forward")
      addParameters(
        portForwarding.objectInfo.entity.resource + "/" + portForwarding.objectInfo.name,
        "--address", portForwarding.addresses.joinToString(separator = ","),
        *portForwarding.mappings.toTypedArray())
      addParameter(toNamespaceParameter(portForwarding.objectInfo.namespace))
    }

  /**
   * Same flow as streamPodLog, but it targets a deployment instead of a pod container.
   */
  suspend fun streamDeploymentLog(context: Context, namespace: String, name: String, onProcessReady: (ProcessHandler) -> Unit): Int =
    kubectlCommand(context) {
      addParameter("logs")
      addDeploymentParameters(name)
      addFollowParameter()
      addParameter(toNamespaceParameter(namespace))
    }.onEach { if (it is ProcessFlowEvent.OnProcessStarted) onProcessReady(it.processEvent.processHandler) }.waitExitCode()

  suspend fun downloadDeploymentLog(context: Context, namespace: String, name: String, onOutput: (String) -> Unit) {
    kubectlCommand(context) {
      title = KubernetesBundle.message("KubectlExecutor.download.deployment.log.progressTitle")
      addParameter("logs")
      addDeploymentParameters(name)
      addParameter(toNamespaceParameter(namespace))
    }.onEach(handleProcessEvent(onOutput)).waitExitCode()
  }

  suspend fun create(context: Context, path: Path): Int =
    kubectlCommand(context) {
      title = KubernetesBundle.message("KubectlExecutor.create.progressTitle")
      addParameter("create")
      addFilenameParameter(path)
      addParameter(toNamespaceParameter(context.currentNamespace))
    }
      .onEach { logPublisher(project, context)(it) }
      .waitExitCode()

  /**
   * The context's namespace is used unless nullIfAllNamespaces clears it; then the namespace is
   * taken from the files. If both are null, no namespace flag is passed.
   */
  suspend fun apply(context: Context, paths: List<Path>): Int {
    val currentResourceNamespace = context.currentNamespace.nullIfAllNamespaces() ?: paths.extractNamespaceFromFiles()
    return kubectlCommand(context) {
      title = KubernetesBundle.message("KubectlExecutor.apply.progressTitle")
      addParameter("apply")
      paths.forEach { addFilenameParameter(it) }
      currentResourceNamespace?.let { toNamespaceParameter(it) }?.let { addParameter(it) }
    }
      .onEach { logPublisher(project, context)(it) }
      .waitExitCode()
  }

  /**
   * Passes a namespace flag only when the context namespace survives nullIfAllNamespaces; files
   * are never read for a namespace here.
   */
  suspend fun delete(context: Context, paths: List<Path>): Int =
    kubectlCommand(context) {
      title = KubernetesBundle.message("KubectlExecutor.delete.progressTitle")
      addParameter("delete")
      paths.forEach { addFilenameParameter(it) }
      context.currentNamespace.nullIfAllNamespaces()?.let { toNamespaceParameter(it) }?.let { addParameter(it) }
    }
      .onEach { logPublisher(project, context)(it) }
      .waitExitCode()

  /**
   * @apiNote must be called when all output is expected within retrieving timeout specified in `kubernetes.kubectl.request.timeout.seconds` advanced setting
   */
  private suspend fun getWithTimeOut(context: Context,
                                     progressTitle: String,
                                     adjustCommandLine: ExecutionFlowParametersBuilder.() -> Unit): String {
    // Declared outside the try so the catch can pass on whatever stderr arrived before the
    // timeout.
    val resultCollector = ResultCollector()
    try {
      // The timeout is read from advanced settings at each call and covers the process run and
      // collection together.
      return withTimeout(AdvancedSettings.getInt("kubernetes.kubectl.request.timeout.seconds").toDuration(DurationUnit.SECONDS)) {
        kubectlCommand(context) {
          title = progressTitle
          addParameter("get")
          adjustCommandLine()
        }
          .onEach { logPublisher(project, context, false)(it) }
          .collect(resultCollector)
        resultCollector.stdOutOrThrow
      }
    }
    catch (e: TimeoutCancellationException) {
      // Converts the coroutine timeout into a connection exception carrying the partial stderr.
      throw KubernetesConnectionTimeOutException(resultCollector.stdError, e)
    }
  }


  /**
   * Builds the flow with the kubeconfig path, in WSL or native form, and the context name already
   * set; the caller's adjust block runs after these, so its verb and flags follow them.
   */
  private fun kubectlCommand(context: Context, adjust: ExecutionFlowParametersBuilder.() -> Unit): Flow<ProcessFlowEvent> {
    return buildProcessFlow(project, KubernetesApiGlobalSettings.getInstance().kubectlPath) {
      val configurationPath = KubernetesConfigurationHolder.getInstance(project).configurationPath
      fillSpecifyingContextParameters(
        KubernetesApiGlobalSettings.getInstance().kubectlPath.getPathForFile(configurationPath),
        context.name)
      adjust()
      // Checked after adjust because callers set the title inside that block; commands without a
      // title run without progress.
      if (title != null) {
        setWithProgress(true)
      }
    }
  }

  /**
   * Passes on only stdout text; stderr and lifecycle events are dropped.
   */
  private fun handleProcessEvent(outputHandler: (String) -> Unit): suspend (processEvent: ProcessFlowEvent) -> Unit {
    return { if (it is ProcessFlowEvent.OnProcessOutput.OnStdOut) outputHandler(it.processEvent.text) }
  }

  private fun ExecutionFlowParametersBuilder.addAppendServerPathParameterIfNeeded(context: Context) {
    // Added only when the context has a cluster path and the project setting allows server path
    // detection.
    if (context.clusterPath != null && KubernetesApiProjectSettings.getInstance(project).autoDetectServerPath) {
      addParameter("--append-server-path")
    }
  }

  companion object {

    fun getInstance(project: Project): KubectlExecutor = project.service<KubectlExecutor>()

    /**
     * Suspending variant for coroutine callers, using serviceAsync.
     */
    suspend fun getInstanceAsync(project: Project): KubectlExecutor = project.serviceAsync<KubectlExecutor>()

    private val regex = Regex("Starting to serve on (?:\\[::]|localhost|[\\d.]+):(\\d+)")
  }
}
