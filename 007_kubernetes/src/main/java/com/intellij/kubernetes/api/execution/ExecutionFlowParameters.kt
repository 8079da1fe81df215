/*
 * Turns ExecutionFlowParameters into an IntelliJ command line: createCommandLine picks a PTY or
 * plain command line, fills in the executable, parameters and environment, lets exePath patch the
 * result for the project, and wraps it in a sudo command when asked. toPrintableCommandLine and
 * progressTitle derive display text from the same parameters.
 */
package com.intellij.kubernetes.api.execution

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.util.ExecUtil
import com.intellij.openapi.project.Project

fun ExecutionFlowParameters.toPrintableCommandLine(project: Project): String {
  val commandLine = createCommandLine(project)
  return commandLine.getCommandLineString(commandLine.exePath)
}

fun ExecutionFlowParameters.createCommandLine(project: Project): GeneralCommandLine {
  val commandLine = if (pty) createPtyCommandLine() else GeneralCommandLine()
  commandLine.withExePath(exePath.toCommandPath())
  commandLine.addParameters(parameters)
  commandLine.withEnvironment(environment)
  // Runs after parameters and environment are set, so the patch sees the complete command.
  exePath.patchCommand(commandLine, project)
  if (sudo) {
    // With sudo the wrapper is returned instead of commandLine; a null title falls back to a fixed
    // prompt.
    return ExecUtil.sudoCommand(commandLine, title ?: "Require root permission")
  }
  return commandLine
}

/**
 * The cast is needed because the chained builder call returns the GeneralCommandLine type.
 */
fun createPtyCommandLine(): PtyCommandLine =
  PtyCommandLine()
    .withConsoleMode(false)
    .withInitialColumns(120)
    .withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE) as PtyCommandLine

fun ExecutionFlowParameters.progressTitle(): String =
  title ?: exePath.toCommandPath()
