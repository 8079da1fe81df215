/*
 * Console helpers that print a message with the normal, error or system output content type, and
 * the Throwable overload prints messageOrClass as error output.
 */
package com.intellij.kubernetes.util

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType

fun ConsoleView.printNormal(message: String) {
  print(message, ConsoleViewContentType.NORMAL_OUTPUT)
}

fun ConsoleView.printError(message: String) {
  print(message, ConsoleViewContentType.ERROR_OUTPUT)
}

fun ConsoleView.printError(throwable: Throwable) {
  printError(throwable.messageOrClass)
}

fun ConsoleView.printSystem(message: String) {
  print(message, ConsoleViewContentType.SYSTEM_OUTPUT)
}
