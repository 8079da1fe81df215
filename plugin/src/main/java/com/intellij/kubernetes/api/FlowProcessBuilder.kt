/*
 * Turns a builder block into a running process and returns its events as a flow. buildProcessFlow
 * applies the block to a FlowProcessBuilder, builds a plain or PTY command line from its
 * parameters and environment, lets the executable path patch it, and wraps it in sudo when asked.
 * The flow comes from FlowProcessExecutor and may be changed to close the process input once it is
 * ready, and to report a background progress while it is collected.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.util.ExecUtil
import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.indeterminateStep
import com.intellij.platform.util.progress.progressReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.onEach
import java.nio.file.Path

fun buildProcessFlow(project: Project, exePath: String, build: FlowProcessBuilder.() -> Unit) =
  buildProcessFlow(project, WslOrNativePath.create(exePath), build)

fun buildProcessFlow(project: Project, exePath: WslOrNativePath, build: FlowProcessBuilder.() -> Unit): Flow<ProcessFlowEvent> {
  val builder = FlowProcessBuilder(project, exePath)
  builder.build()
  // The builder block has run by now, so its pty, sudo, input and progress settings are all known
  // before the command line is built.
  val cl = (if (builder.pty) createPtyCommandLine() else GeneralCommandLine())
    .withExePath(exePath.toCommandPath())
  cl.addParameters(builder.parameters)
  cl.withEnvironment(builder.environment)
  // The path patches the command before sudo wraps it, so the root prompt runs the patched
  // command.
  exePath.patchCommand(cl, project)
  val patchedCommand = if (builder.sudo) {
    val promptTitle = builder.title ?: "Require root permission"
    ExecUtil.sudoCommand(cl, promptTitle)
  }
  else {
    cl
  }
  val flow = FlowProcessExecutor.getInstance().createExecutionFlow(patchedCommand)
  val flowWithDisableProcessInput =
    if (builder.disableProcessInput) flow.inputDisabler()
    else flow
  return if (builder.withProgress) {
    builder.wrapFlowInProgress(flowWithDisableProcessInput)
  }
  else {
    flowWithDisableProcessInput
  }
}

private fun FlowProcessBuilder.wrapFlowInProgress(executionFlow: Flow<ProcessFlowEvent>): Flow<ProcessFlowEvent> {
  // The process events are collected inside the progress body, so the progress stays open until
  // the process flow completes.
  return channelFlow<ProcessFlowEvent> {
    val project = this@wrapFlowInProgress.project
    val title = this@wrapFlowInProgress.title ?: this@wrapFlowInProgress.exePath.toCommandPath()
    joinOrCreateBackgroundProgress(project, title) {
      // forward the process events further, to the consumer of the flow
      executionFlow.collect { event -> send(event) }
    }
  }.buffer(Channel.RENDEZVOUS)
}

private suspend fun CoroutineScope.joinOrCreateBackgroundProgress(
  project: Project,
  @NlsContexts.ProgressText title: String,
  body: suspend CoroutineScope.() -> Unit
) {
  // When the caller already reports progress, the process runs as a step of that progress rather
  // than opening a second background progress.
  val useCurrentIndicator = progressReporter != null
  if (useCurrentIndicator) {
    indeterminateStep(title, body)
  }
  else {
    withBackgroundProgress(project, title, body)
  }
}

private val inputDisabler: Flow<ProcessFlowEvent>.() -> Flow<ProcessFlowEvent> =
  {
    onEach { event: ProcessFlowEvent ->
      if (event is ProcessFlowEvent.OnProcessReady) {
        // Closing the input lets a process that reads stdin see end of input at once; the close
        // runs on the IO dispatcher because it may block.
        withContext(Dispatchers.IO) {
          event.processHandle.processInput?.close()
        }
      }
    }
  }

fun createPtyCommandLine(): PtyCommandLine =
  PtyCommandLine()
    .withConsoleMode(false)
    .withInitialColumns(120)
    .withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE) as PtyCommandLine

class FlowProcessBuilder(val project: Project, val exePath: WslOrNativePath) {
  var emptyInputPath: Path? = null
  var pty: Boolean = false
  var sudo: Boolean = false
  /**
   * The parameters of the command, in the order they were added.
   */
  val parameters: MutableList<String> = mutableListOf()
  val environment: MutableMap<String, String> = mutableMapOf()
  var title: String? = null
  var withProgress: Boolean = false
  var disableProcessInput: Boolean = false

  fun addParameter(parameter: String) {
    parameters.add(parameter)
  }

  fun addParameters(vararg parameter: String) {
    parameters.addAll(parameter)
  }

  fun withEnvironment(name: String, value: String) {
    environment[name] = value
  }
}
