/*
 * Builds a cold flow of process events for an executable. A caller-supplied block configures a
 * FlowProcessBuilder, and its settings become a plain or pseudo-terminal command line, which can
 * be wrapped for root elevation and is then handed to the application's FlowProcessExecutor. When
 * progress is requested, the executor's flow is re-emitted from inside a background progress task.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.util.ExecUtil
import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow

fun buildProcessFlow(project: Project, exePath: WslOrNativePath, build: FlowProcessBuilder.() -> Unit): Flow<ProcessFlowEvent> {
  val builder = FlowProcessBuilder(project, exePath)
  // The configuration block must run before any builder field is read, because every later step
  // depends on those settings.
  build(builder)
  val commandLine = (if (builder.pty) createPtyCommandLine() else GeneralCommandLine())
    .withExePath(exePath.toCommandPath())
    .withInput(builder.emptyInputPath?.toFile())
    .withParameters(builder.parameters)
    .withEnvironment(builder.environment)
    .also { cl ->
      exePath.patchCommand(cl, project)
    }
    .let {
      if (builder.sudo) {
        // Elevation wraps the command after the parameters and environment are applied, so the
        // elevated command carries them; without a title, a fixed prompt text is used.
        ExecUtil.sudoCommand(it, builder.title ?: "Require root permission")
      }
      else it
    }
  val executionFlow = FlowProcessExecutor.getInstance().createExecutionFlow(commandLine)
    .let {
      if (builder.withProgress) {
        wrapFlowInProgress(builder, it)
      }
      else it
    }
  return executionFlow
}

fun buildProcessFlow(project: Project, exePath: String, build: FlowProcessBuilder.() -> Unit): Flow<ProcessFlowEvent> {
  return buildProcessFlow(project, WslOrNativePath.create(exePath), build)
}

private fun wrapFlowInProgress(
  builder: FlowProcessBuilder,
  executionFlow: Flow<ProcessFlowEvent>
): Flow<ProcessFlowEvent> {
  // The rendezvous buffer replaces channelFlow's default buffer, so each send waits until
  // downstream takes the event, and the progress task stays open while events are consumed.
  return channelFlow<ProcessFlowEvent> {
    // With no title set, the progress text falls back to the command path of the executable.
    val title = builder.title ?: builder.exePath.toCommandPath()
    withBackgroundProgress(builder.project, title) {
      executionFlow.collect {
        send(it)
      }
    }
  }.buffer(Channel.RENDEZVOUS)
}

/**
 * Output is sized to 120 initial columns; the cast is needed because the chained call's declared
 * return type is the base command-line class.
 */
fun createPtyCommandLine(): PtyCommandLine {
  return PtyCommandLine()
    .withConsoleMode(false)
    .withInitialColumns(120)
    .withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE) as PtyCommandLine
}
