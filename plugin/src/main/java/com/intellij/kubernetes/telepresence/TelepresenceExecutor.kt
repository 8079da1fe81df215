/*
 * Runs telepresence command-line operations for the cluster that a Kubernetes API model points at,
 * with process creation delegated to a project-level shared executor. Each command method adds
 * arguments on a FlowProcessBuilder and then consumes the resulting event flow. Most methods log
 * every event to the model's console and wait for the exit code. The leave and list methods
 * instead collect standard output into a ResultCollector. Connect also passes each event, in
 * order, through a PasswordPrompter and then the caller's handler.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.FlowProcessBuilder
import com.intellij.kubernetes.api.KubectlExecutor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.api.ResultCollector
import com.intellij.kubernetes.api.consoleLogger
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.waitExitCode
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.optString
import com.intellij.kubernetes.wsl.getPathForFile
import com.intellij.openapi.components.service
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

class TelepresenceExecutor(private val apiModel: KubernetesApiModel) {

  private val project get() = apiModel.project

  suspend fun connect(
    processFlowEventHandler: suspend (ProcessFlowEvent) -> Unit,
    pty: Boolean = false
  ): Int =
    telepresenceProcess(KubernetesBundle.message("progress.title.connecting.telepresence.to.cluster")) {
      addParameter("connect")
      // Takes the kubeconfig path from kubectl's configuration, resolved against the configured
      // kubectl executable, so telepresence targets the same configuration kubectl uses.
      val configurationFilePath = getPathForFile(KubernetesApiGlobalSettings.getInstance().kubectlPath, KubectlExecutor.getInstance(project).configurationPath)
      addParameters("--kubeconfig", configurationFilePath)
      addParameters("--context", apiModel.currentContextObject.name)
      // The namespace argument is added only when the model returns a non-null namespace.
      apiModel.getNamespaceForRequest()?.let { addParameters("--namespace", it) }
      this.pty = pty
      // Process input stays enabled only in pty mode, where interactive input is possible.
      disableProcessInput = !pty
      withProgress = true
    }
      .onEach { apiModel.consoleLogger().invoke(it) }
      .onEach(PasswordPrompter(project))
      .onEach(processFlowEventHandler)
      .waitExitCode()

  suspend fun quit(): Int =
    telepresenceProcess(KubernetesBundle.message("progress.title.quiting.interception")) {
      addParameter("quit")
    }
      .onEach { apiModel.consoleLogger().invoke(it) }
      .waitExitCode()

  suspend fun installTrafficManager(upgrade: Boolean): Int =
    telepresenceProcess(KubernetesBundle.message("progress.title.install.traffic.manager")) {
      addParameter("helm")
      addParameter("upgrade")
      // Passes "-" as the values source and requests yaml output.
      addParameters("--values", "-", "-o", "yaml")
      // This flag is added only for a first install, not when upgrading.
      if (!upgrade) addParameter("--wrm-if-not-exists")
    }
      .onEach { apiModel.consoleLogger().invoke(it) }
      .waitExitCode()

  /**
   * Looked up from the project services on every access rather than stored.
   */
  private val sharedExecutor: TelepresenceSharedExecutor
    get() = project.service<TelepresenceSharedExecutor>()

  suspend fun isStatusConnected(): Boolean {
    // A null daemon status counts as not connected.
    val status = sharedExecutor.getUserDaemonStatus() ?: return false
    // Both checks must pass; a "Connected" status for a different context still returns false.
    return status.optString("kubernetes_context") == apiModel.currentContext
          && status.optString("status") == "Connected"
  }

  /**
   * removes the specified [interception]
   */
  suspend fun leaveInterception(interception: String): String {
    val stdOut = ResultCollector()
    telepresenceProcess(KubernetesBundle.message("progress.title.leaving.interception", interception)) {
      addParameter("leave")
      addParameter(interception)
    }
      .onEach { apiModel.consoleLogger().invoke(it) }
      .collect(stdOut)
    // Returns the collected standard output through stdOutOrThrow.
    return stdOut.stdOutOrThrow
  }

  /**
   * starts an interception for [workload]
   * @return exit code of process
   */
  suspend fun startInterception(workload: String, options: TelepresenceInterceptOptions): Int =
    telepresenceProcess(KubernetesBundle.message("progress.title.starting.interception.for", workload)) {
      addParameter("intercept")
      addParameter(workload)
      // Each port becomes its own argument, so ports [8080] yields "--port=8080"; the extra
      // options follow verbatim.
      options.ports.forEach { addParameter("--port=$it") }
      options.options.forEach { addParameter(it) }
    }
      .onEach { apiModel.consoleLogger().invoke(it) }
      .waitExitCode()

  suspend fun list(): List<TelepresenceObject> =
    ResultCollector()
      .let { stdOut ->
        telepresenceProcess(KubernetesBundle.message("progress.title.refreshing.list.interceptions.for")) {
          addParameter("list")
        }.collect(stdOut)
        stdOut
      }
      .stdOutOrThrow
      .lines()
      .filter { it.isNotBlank() }
      .let { parseInterceptionsList(it) }

  private fun telepresenceProcess(title: String, build: FlowProcessBuilder.() -> Unit): Flow<ProcessFlowEvent> =
    sharedExecutor.telepresenceProcess(title, build)
}
