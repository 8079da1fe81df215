/*
 * Turns process flow events and plain messages into Kubernetes log events and broadcasts them on
 * the project's remote logs topic. Each event is tagged with the model's current context. Stdout
 * maps to NORMAL, stderr to ERROR, and command lines and IDE messages to SYSTEM. Every broadcast
 * goes through logHandler, which returns null once the model is disposed, so nothing is sent after
 * that.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.splitApi.KUBERNETES_LOGS_REMOTE_TOPIC
import com.intellij.kubernetes.splitApi.KubernetesLogEvent
import com.intellij.kubernetes.splitApi.KubernetesLogType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.rpc.topics.ProjectRemoteTopic
import com.intellij.platform.rpc.topics.broadcast

/**
 * Emits logs into remote topic
 */
class LogHandlerPublisher(val apiModel: KubernetesApiModelInterface, private val allowFocusInterception: Boolean) : ClusterLogPublisher() {

  /**
   * The getter runs on every access, so a model disposed while a process is still running stops
   * receiving events at once, and the safe-call broadcasts become no-ops.
   */
  private val logHandler: ProjectRemoteTopic<KubernetesLogEvent>?
    get() =
      if (!apiModel.isDisposed) KUBERNETES_LOGS_REMOTE_TOPIC else null

  /**
   * Any other event kind, such as OnSystem output or lifecycle events, falls into the empty else
   * branch and is dropped.
   */
  override suspend fun invoke(value: ProcessFlowEvent) {
    /**
     * we can dispose the model when external process is running, so there is no point to emit events into dead entity
     */

    when (value) {
      is ProcessFlowEvent.OnProcessOutput.OnStdOut -> logHandler?.broadcast(apiModel.project, KubernetesLogEvent(value.processEvent.text,
                                                                                                                 apiModel.currentContextObject, KubernetesLogType.NORMAL))
      is ProcessFlowEvent.OnProcessOutput.OnStdError -> logHandler?.broadcast(apiModel.project, KubernetesLogEvent(value.processEvent.text,
                                                                                                                   apiModel.currentContextObject, KubernetesLogType.ERROR))
      is ProcessFlowEvent.OnCommandLine -> {
        Logger.getInstance(LogHandlerPublisher::class.java).debug("Publishing command line: ${value.commandLine} allowFocusInterception = $allowFocusInterception")

        // The command line gets one leading newline and two trailing ones so it stands apart from
        // the process output around it. Of the broadcasts shown, only this one passes
        // allowFocusInterception.
        logHandler?.broadcast(apiModel.project, KubernetesLogEvent("\n${value.commandLine}\n\n", apiModel.currentContextObject, KubernetesLogType.SYSTEM, allowFocusInterception))
        Logger.getInstance(LogHandlerPublisher::class.java).debug("Publishing command line: ${value.commandLine} done")
      }
      else -> {}
    }
  }

  override suspend fun publishIdeProcessLog(message: String) {
    // A newline is appended so each message ends its own line, e.g. "done" is sent as "done\n".
    logHandler?.broadcast(apiModel.project, KubernetesLogEvent(message + "\n", apiModel.currentContextObject, KubernetesLogType.SYSTEM))
  }

  override suspend fun publishConsoleProcessLog(message: String, printErr: Boolean) {
    // printErr picks ERROR over NORMAL, and both branches append the same trailing newline.
    if (printErr)
      logHandler?.broadcast(apiModel.project, KubernetesLogEvent(message + "\n", apiModel.currentContextObject, KubernetesLogType.ERROR))
    else
      logHandler?.broadcast(apiModel.project, KubernetesLogEvent(message + "\n", apiModel.currentContextObject, KubernetesLogType.NORMAL))
  }

}
