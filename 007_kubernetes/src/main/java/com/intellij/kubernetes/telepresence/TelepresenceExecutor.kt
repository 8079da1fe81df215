/*
 * Runs telepresence command-line operations for the current Kubernetes context: connecting,
 * quitting, installing or upgrading the traffic manager, starting, leaving and listing
 * interceptions, and checking connection status. Each operation puts its arguments together in a
 * builder lambda. It hands that lambda to the project-level TelepresenceSharedExecutor, which
 * returns a flow of process events. Most operations pass every event to a LogHandlerPublisher,
 * then either wait for the exit code or collect stdout into a ResultCollector. The status check
 * reads the shared executor's user daemon status instead of starting a process.
 */
package com.intellij.kubernetes.telepresence

import com.google.gson.JsonObject
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.LogHandlerPublisher
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.api.ResultCollector
import com.intellij.kubernetes.api.config.KubernetesConfigurationHolder
import com.intellij.kubernetes.api.execution.ExecutionFlowParametersBuilder
import com.intellij.kubernetes.api.execution.addParameter
import com.intellij.kubernetes.api.execution.addParameters
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.optString
import com.intellij.kubernetes.wsl.getPathForFile
import com.intellij.kubernetes.api.waitExitCode
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

class TelepresenceExecutor(private val apiModel: KubernetesApiModelInterface) {

  /**
   * Read from apiModel on every access, so a changed model project is always used.
   */
  private val project: Project
    get() = apiModel.project

  fun createConnectionProcessFlow(
    pty: Boolean = false
  ): Flow<ProcessFlowEvent> {
    val title = KubernetesBundle.message("progress.title.connecting.telepresence.to.cluster")
    return telepresenceProcess(title) {
      addParameter("connect")
      // set this option always
      val path = KubernetesConfigurationHolder.getInstance(project).configurationPath
      // The configured kubeconfig path goes through getPathForFile together with the global
      // kubectl path before it is passed to the command.
      val configurationPath = getPathForFile(KubernetesApiGlobalSettings.getInstance().kubectlPath, path)
      addParameters("--kubeconfig", configurationPath)
      addParameters("--context", apiModel.currentContextObject.name)
      addParameters("--namespace", apiModel.namespaceForRequest)
      this.pty = pty
      // Process input stays open only in pty mode, where the PasswordPrompter added to the flow
      // below handles each event.
      disableProcessInput = !pty
      withProgress = true
    }.onEach {
      LogHandlerPublisher(apiModel, true).invoke(it)
    }.onEach(PasswordPrompter(project))
  }

  suspend fun quit(): Int {
    val title = KubernetesBundle.message("progress.title.quiting.interception")
    val flow = telepresenceProcess(title) {
      addParameters("quit", "-s")
      withProgress = true
    }.onEach {
      LogHandlerPublisher(apiModel, true).invoke(it)
    }
    return waitExitCode(flow)
  }


  suspend fun installTrafficManager(upgrade: Boolean): Int {
    val title = KubernetesBundle.message("progress.title.install.traffic.manager")
    val flow = telepresenceProcess(title) {
      addParameter("helm")
      // upgrade = true runs "helm upgrade"; false runs "helm install".
      addParameter(if (upgrade) "upgrade" else "install")
      withProgress = true
    }.onEach {
      LogHandlerPublisher(apiModel, true).invoke(it)
    }
    return waitExitCode(flow)
  }

  /**
   * The service is looked up on each access rather than cached.
   */
  private val sharedExecutor: TelepresenceSharedExecutor get() = project.service<TelepresenceSharedExecutor>()

  suspend fun isStatusConnected(): Boolean {
    // A missing daemon status counts as not connected.
    val userDaemonStatus: JsonObject = sharedExecutor.getUserDaemonStatus()
      ?: return false
    // Both checks must pass, so a "Connected" daemon on another context still returns false.
    return userDaemonStatus.optString("kubernetes_context") == apiModel.currentContext
           && userDaemonStatus.optString("status") == "Connected"
  }

  suspend fun leaveInterception(interception: String): String {
    val collector = ResultCollector()
    telepresenceProcess(KubernetesBundle.message("progress.title.leaving.interception", interception)) {
      addParameter("leave")
      addParameter(interception)
      withProgress = true
    }.onEach {
      LogHandlerPublisher(apiModel, true).invoke(it)
    }.collect(collector)
    // Returns the command's stdout, or lets getStdOutOrThrow throw.
    return collector.getStdOutOrThrow()
  }

  suspend fun startInterception(workload: String, options: TelepresenceInterceptOptions): Int {
    val flow = telepresenceProcess(KubernetesBundle.message("progress.title.starting.interception.for", workload)) {
      addParameter("intercept")
      addParameter(workload);
      // Each port becomes its own argument, so ports 8080 and 9090 give "--port=8080 --port=9090".
      // The raw options follow in their given order.
      options.ports.forEach { addParameter("--port=$it") }
      options.options.forEach { addParameter(it) }
      withProgress = true
    }.onEach {
      LogHandlerPublisher(apiModel, true).invoke(it)
    }
    return waitExitCode(flow)
  }

  suspend fun list(): List<TelepresenceObject> {
    val colector = ResultCollector()
    val title = KubernetesBundle.message("progress.title.refreshing.list.interceptions.for")
    // Unlike the other commands, the listing sets no progress flag and publishes no log events.
    telepresenceProcess(title) {
      addParameter("list")
    }.collect(colector)
    // Blank lines are dropped before parsing, so empty output yields an empty line list.
    val lines = colector.getStdOutOrThrow().lines().filter {
      it.isNotBlank()
    }
    return parseInterceptionsList(lines)
  }

  private fun telepresenceProcess(title: String, adjust: ExecutionFlowParametersBuilder.() -> Unit): Flow<ProcessFlowEvent> {
    return sharedExecutor.telepresenceProcess(title, adjust)
  }


}
