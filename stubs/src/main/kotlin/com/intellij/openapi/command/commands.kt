/* Stand-in for the IDE host: write commands from coroutines; they run on the event thread. */
package com.intellij.openapi.command

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> WriteCommandAction.Builder.execute(action: () -> T): T =
  withContext(Dispatchers.EDT) { compute<T, RuntimeException> { action() } }

suspend fun <T> writeCommandAction(project: Project, commandName: String, action: () -> T): T =
  WriteCommandAction.writeCommandAction(project).withName(commandName).execute(action)
