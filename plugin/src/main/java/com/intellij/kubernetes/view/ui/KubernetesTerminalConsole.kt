package com.intellij.kubernetes.view.ui

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project

/**
 * Console for interactive remote processes (shell, attached console, port forwarding): not a
 * viewer, so typed input is sent to the attached process.
 */
fun createKubernetesTerminalConsole(project: Project): ConsoleView = ConsoleViewImpl(project, false)
