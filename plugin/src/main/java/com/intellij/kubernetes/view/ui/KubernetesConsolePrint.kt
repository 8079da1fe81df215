package com.intellij.kubernetes.view.ui

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType

/**
 * Prints [message] as one line of normal output.
 */
internal fun ConsoleView.consolePrintNormal(message: String) = print(message + "\n", ConsoleViewContentType.NORMAL_OUTPUT)

/**
 * Prints [message] as one line of error output.
 */
internal fun ConsoleView.consolePrintError(message: String) = print(message + "\n", ConsoleViewContentType.ERROR_OUTPUT)

/**
 * Prints [message] as one line of system output, such as the commands that were run.
 */
internal fun ConsoleView.consolePrintSystem(message: String) = print(message + "\n", ConsoleViewContentType.SYSTEM_OUTPUT)
