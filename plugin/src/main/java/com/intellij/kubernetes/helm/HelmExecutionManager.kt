/*
 * Runs Helm command-line processes for a project in background tasks, either streaming them into
 * the shared Helm console (slow commands) or capturing their output for a callback (quick
 * commands). Both console paths build the command line from an ExecutionRequest, hold one lock for
 * the whole run, record the last request and raise a busy flag until the process ends. A command
 * may be stored as a repeatable closure that executeLastCommand reruns when idle. Separately, the
 * output of `helm env` and `helm version` is cached in a background-refreshed lazy value, which
 * backs the repository cache path and the Helm version.
 */
package com.intellij.kubernetes.helm

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.kubernetes.EventuallyConsistentExpiringLazy
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.eventuallyUpdatedInBackgroundLazy
import com.intellij.kubernetes.helm.chart.EffectiveHelmParameters
import com.intellij.kubernetes.helm.install.HelmInstallAction
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.kubernetes.util.printError
import com.intellij.kubernetes.util.printSystem
import com.intellij.kubernetes.ui.HelmConsoleManager
import com.intellij.kubernetes.ui.kubernetesNotificationGroup
import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.kubernetes.wsl.toGeneralCommandLine
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.AppUIUtil
import com.intellij.util.text.SemVer
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.TestOnly
import java.io.BufferedReader
import java.io.OutputStreamWriter
import java.io.StringReader
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicReference

@Service(Service.Level.PROJECT)
class HelmExecutionManager(
  private val project: Project
) {

  /**
   * Describes one run: helmCommand comes first, chartDirName is appended after it, values files
   * are passed relative to workingDir, commandLineMoniker replaces the displayed command line, and
   * stdin is written to the process once it starts.
   */
  class ExecutionRequest(
    @Nls
    val taskTitle: String,
    val helmCommand: List<String>,
    val helmParameters: EffectiveHelmParameters,
    val workingDir: VirtualFile,
    val chartDirName: String?,
    val commandLineMoniker: String? = null,
    val stdin: String? = null,
  )

  /**
   * Held for the entire process run in both console paths, so a second request's task waits here
   * until the first process has finished.
   */
  private val executionLock = Object()
  private var lastRequestRef: ExecutionRequest? = null
  val lastRequest: ExecutionRequest? get() = lastRequestRef
  /**
   * Pairs the closure that queues a run with its request; it is set only after the closure has
   * been invoked once.
   */
  private val lastRepeatableCommand: AtomicReference<Pair<() -> Unit, ExecutionRequest>?> = AtomicReference()
  val lastRepeatableRequest: ExecutionRequest? get() = lastRepeatableCommand.get()?.second

  /**
   * Volatile because it is written on background task threads and read by callers such as
   * executeLastCommand; it turns true only after the lock is taken, so a task still waiting for
   * the lock does not count as busy.
   */
  @Volatile
  private var busyFlag: Boolean = false
  val isBusy: Boolean get() = busyFlag

  /**
   * The supplier runs `helm env` and then `helm version` with the configured Helm path; the result
   * is null when either the env call fails or throws.
   */
  private val helmConfig: EventuallyConsistentExpiringLazy<HelmConfig?> = eventuallyUpdatedInBackgroundLazy(
    timeoutMs = HELM_CONFIG_UPDATE_TIMEOUT,
    project = project,
    taskTitle = message("HelmIndex.refresh.helm.configuration.task.title"),
    supplier = { progressIndicator -> calculateHelmConfig(progressIndicator) }
  )

  /**
   * Does nothing while a process runs or when no repeatable command has been stored yet.
   */
  fun executeLastCommand() {
    when {
      isBusy -> Unit
      else -> lastRepeatableCommand.get()?.first?.invoke()
    }
  }

  /**
   * The closure runs before it is stored, so a repeat queues a new task with the very same request
   * object.
   */
  private fun executeAndStoreCommand(request: ExecutionRequest, command: () -> Unit) {
    command()
    lastRepeatableCommand.set(command to request)
  }

  /**
   * Slow commands are always stored as repeatable.
   */
  fun executeSlowCommand(request: ExecutionRequest, showConsole: Boolean = true, onProcessFinished: (ProcessHandler) -> Unit) {
    executeAndStoreCommand(request) {
      doExecuteSlowCommand(request, showConsole, onProcessFinished)
    }
  }

  private fun doExecuteSlowCommand(request: ExecutionRequest, showConsole: Boolean, onProcessFinished: (ProcessHandler) -> Unit) {
    object : Task.Backgroundable(project, request.taskTitle) {
      override fun run(indicator: ProgressIndicator) {
        val commandLine = createCommandLine(request)
        // Assigned inside the try; on ExecutionException the task returns before it is read.
        lateinit var processHandler: ProcessHandler
        synchronized(executionLock) {
          lastRequestRef = request
          busyFlag = true
          try {
            processHandler = createProcessHandler(commandLine, request.stdin)
            // The handler is started on the UI thread after the console is attached, if the project
            // is still open, so no early output is lost; any stdin is written from the startNotified
            // listener that this call triggers.
            ApplicationManager.getApplication().invokeLater {
              if (!project.isDisposed) {
                val consoleManager = HelmConsoleManager.getInstance(project)
                consoleManager.getHelmConsole().attachToProcess(processHandler)
                if (showConsole) {
                  consoleManager.activate()
                }
              }
              // startNotify is called even when the project was disposed, so the stdin listener
              // still fires.
              processHandler.startNotify()
            }
            // Blocks this background thread, with the lock held, until the process terminates.
            processHandler.waitFor()
            // Returning here, inside the synchronized block, still clears busyFlag in finally but
            // skips onProcessFinished.
            if (project.isDisposed) return
            AppUIUtil.invokeLaterIfProjectAlive(project) {
              HelmConsoleManager.getInstance(project).getHelmConsole().print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
            }
          }
          catch (e: ExecutionException) {
            processAndNotify(e)
            return
          }
          finally {
            busyFlag = false
          }
        }
        // A missing exit code is treated like a failure and brings the console forward.
        if (processHandler.getExitCode() == null || processHandler.getExitCode() != 0) {
          HelmConsoleManager.getInstance(project).activate()
        }
        // Runs on the background thread after the lock has been released.
        onProcessFinished(processHandler)
      }
    }.queue()
  }

  /**
   * Only repeatable requests replace the stored command that executeLastCommand reruns.
   */
  fun executeQuickCommand(request: ExecutionRequest, isRepeatable: Boolean, processOutput: (ProcessOutput) -> Unit) {
    when {
      isRepeatable -> executeAndStoreCommand(request) { doExecuteQuickCommand(request, processOutput) }
      else -> doExecuteQuickCommand(request, processOutput)
    }
  }

  private fun doExecuteQuickCommand(request: ExecutionRequest, processOutput: (ProcessOutput) -> Unit) {
    object : Task.Backgroundable(project, request.taskTitle) {

      override fun run(indicator: ProgressIndicator) {
        val commandLine = createCommandLine(request)
        lateinit var output: ProcessOutput
        synchronized(executionLock) {
          lastRequestRef = request
          busyFlag = true
          try {
            val processHandler = createProcessHandler(commandLine, request.stdin)
            // Runs the process to completion on this thread, tied to the task's indicator, and
            // captures stdout and stderr.
            output = processHandler.runProcessWithProgressIndicator(indicator)
            AppUIUtil.invokeLaterIfProjectAlive(project) {
              val consoleManager = HelmConsoleManager.getInstance(project)
              val helmConsole: ConsoleView = consoleManager.getHelmConsole()
              // Prints getCommandLineString, which is the request's moniker when one is set.
              helmConsole.printSystem(commandLine.commandLineString + "\n")
              // On a non-zero exit the stderr text is shown and the console is scrolled and
              // activated; a zero exit leaves only the command line in the console.
              if (output.isExitCodeSet && output.exitCode != 0) {
                helmConsole.printError(output.stderr + "\n")
                helmConsole.requestScrollingToEnd()
                consoleManager.activate()
              }
            }
          }
          catch (e: ExecutionException) {
            val helmConsole = HelmConsoleManager.getInstance(project).getHelmConsole()
            helmConsole.printError(((e.message ?: e.toString()) + "\n"))
            processAndNotify(e)
            return
          }
          finally {
            busyFlag = false
          }
        }
        // The callback receives only runs with a recorded exit code, failed ones included.
        if (output.isExitCodeSet) {
          processOutput(output)
        }
      }
    }.queue()
  }

  /**
   * Logs the failure and shows an error notification offering HelmInstallAction.
   */
  private fun processAndNotify(e: ExecutionException) {
    log.warn("Couldn't execute Helm command", e)
    val notification = kubernetesNotificationGroup
      .createNotification(
        message("HelmActionBase.notification.title"),
        message("HelmActionBase.notification.error.text"),
        NotificationType.ERROR)
      .addAction(HelmInstallAction())
    notification.notify(project)
  }

  /**
   * Bypasses the lock, busy flag and console; returns null only when the process could not be
   * started, while a non-zero exit still returns its output.
   */
  fun executeServiceCommand(helmParameters: List<String>, progressIndicator: ProgressIndicator): ProcessOutput? =
    try {
      executeHelm(null, helmParameters, progressIndicator)
    }
    catch (e: ExecutionException) {
      log.warn("Couldn't execute Helm command $helmParameters", e)
      null
    }

  /**
   * A null helmPath falls back to the globally configured Helm path.
   */
  private fun executeHelm(helmPath: WslOrNativePath?,
                          helmParameters: List<String>,
                          progressIndicator: ProgressIndicator): ProcessOutput {
    val effectiveHelmPath = helmPath ?: KubernetesApiGlobalSettings.getInstance().helmPath
    val commandLine = effectiveHelmPath.toGeneralCommandLine(helmParameters)
    return CapturingProcessHandler(commandLine).runProcessWithProgressIndicator(progressIndicator)
  }

  /**
   * Null when the config is not yet computed, HELM_REPOSITORY_CACHE is absent, or Paths.get
   * rejects the value.
   */
  val repositoryCachePath: Path?
    get() = helmConfig.value?.env?.get("HELM_REPOSITORY_CACHE")?.let {
      try {
        Paths.get(it)
      }
      catch (e: Exception) {
        null
      }
    }

  val helmVersion: SemVer? get() = helmConfig.value?.version

  /**
   * Installs an env with no version that never expires.
   */
  @TestOnly
  fun setHelmEnv(env: Map<String, String>) {
    return helmConfig.setNeverExpiringValue(HelmConfig(env, null))
  }

  private fun calculateHelmConfig(progressIndicator: ProgressIndicator): HelmConfig? =
    try {
      val output = executeServiceCommand(listOf("env"), progressIndicator)
      output?.let {
        val env = if (it.isExitCodeSet && it.exitCode != 0) {
          log.warn("error executing \"helm env\": ${it.stderr}")
          null
        }
        else {
          // Each line splits at its first '=' and the value is unquoted, e.g.
          // `HELM_CACHE_HOME="/c"` gives HELM_CACHE_HOME to /c; a line without '=' maps to itself,
          // and for duplicate keys the last one wins.
          FileUtil.loadLines(BufferedReader(StringReader(it.stdout))).map { line ->
            line.substringBefore('=') to StringUtil.unquoteString(line.substringAfter('='))
          }.toMap()
        }
        // The version is queried only after env succeeded; an ExecutionException from it lands in
        // the catch below.
        env?.let {
          val version = executeHelmVersion(null, progressIndicator)
          HelmConfig(env, version)
        }
      }
    }
    catch (e: ExecutionException) {
      log.warn("Couldn't execute Helm command", e)
      null
    }

  /**
   * With the template, output such as "v3.12.0" is trimmed to "3.12.0" and parsed; unparseable
   * text yields null, while start failures propagate as ExecutionException.
   */
  fun executeHelmVersion(helmPath: WslOrNativePath?, progressIndicator: ProgressIndicator): SemVer? {
    val output = executeHelm(helmPath, listOf("version", "--template", "{{.Version}}"), progressIndicator)
    return when {
      output.isExitCodeSet && output.exitCode != 0 -> {
        log.warn("error executing \"helm version\": ${output.stderr}")
        null
      }
      else -> SemVer.parseFromText(StringUtil.trimLeading(output.stdout, 'v'))
    }
  }

  fun forceUpdateConfigAndWait() {
    // Waits at most 1000 ms for the background refresh.
    helmConfig.requestUpdateAndWait(1000)
  }

  fun resetConfig() {
    helmConfig.reset()
  }

  private data class HelmConfig(
    val env: Map<String, String>,
    val version: SemVer?,
  )

  companion object {

    private val log: Logger = Logger.getInstance(HelmExecutionManager::class.java)
    /**
     * Expiry timeout in milliseconds for the cached Helm config, i.e. 60 seconds.
     */
    private const val HELM_CONFIG_UPDATE_TIMEOUT: Long = 60000

    fun getInstance(project: Project): HelmExecutionManager = project.getService(HelmExecutionManager::class.java)

    private fun createProcessHandler(commandLine: GeneralCommandLine, stdin: String?): CapturingProcessHandler {
      val handler = CapturingProcessHandler(commandLine)
      stdin?.let { stdinString ->
        handler.addProcessListener(object : ProcessAdapter() {
          override fun startNotified(event: ProcessEvent) {
            // Closing the writer after the single write closes the process input, so Helm sees end
            // of input.
            OutputStreamWriter(handler.processInput, commandLine.charset).use {
              it.write(stdinString)
            }
          }
        })
      }
      return handler
    }

    /**
     * Parameters follow a fixed order: helmCommand, chart dir, one --values pair per values file,
     * then a single --set. For example values "a=1\r\n\n b=2 " become ["a=1", "b=2"] and then
     * `--set a=1,b=2`; a values file with no relative path from workingDir is skipped.
     */
    internal fun createCommandLine(request: ExecutionRequest): GeneralCommandLine {
      // Only checked when assertions are enabled.
      assert(request.helmCommand.isNotEmpty())
      val parameters = arrayListOf<String>()
      parameters.addAll(request.helmCommand)
      request.chartDirName?.let(parameters::add)
      request.helmParameters
        .valuesFiles
        .flatMap {
          FileUtil.getRelativePath(request.workingDir.path, it.path, '/')?.let { relativePath ->
            listOf("--values", relativePath)
          }
          ?: emptyList()
        }
        .forEach(parameters::add)
      request.helmParameters.values?.let {
        if (it.isNotBlank()) {
          val keyValuePairs = it
            .replace("\r", "")
            .split('\n')
            .asSequence()
            .map(String::trim)
            .filter(String::isNotEmpty)
            .toList()
          if (keyValuePairs.isNotEmpty()) {
            parameters.add("--set")
            parameters.add(keyValuePairs.joinToString(","))
          }
        }
      }
      val helmPath = KubernetesApiGlobalSettings.getInstance().helmPath
      val generalCommandLine = helmPath.toGeneralCommandLine(parameters)
      // Extracts the executable plus arguments so they can be rebuilt into the subclass below.
      val commandLineString = generalCommandLine.getCommandLineList(null)
      // the moniker, when given, is shown instead of the real command line
      return object : GeneralCommandLine(commandLineString) {
        override fun getCommandLineString(): String = request.commandLineMoniker ?: super.getCommandLineString()
      }.apply {
        // The working directory must match workingDir so the relative --values paths resolve.
        setWorkDirectory(request.workingDir.path)
      }
    }
  }
}
