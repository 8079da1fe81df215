/*
 * Watches events from a running process and, when its standard output asks for a password or a PIV
 * PIN, shows a password dialog and writes the answer to the process's input. The OnProcessReady
 * event must come before any prompt, since it stores the handler whose input stream gets the
 * answer.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsContexts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class PasswordPrompter(private val project: Project) : suspend (ProcessFlowEvent) -> Unit {
  private val pivPattern = Regex("""Enter PIN for 'Certificate For PIV Authentication \(.*\)':""")
  /**
   * Set only by OnProcessReady; a prompt seen before that event makes the later access throw
   * because the property is still uninitialized.
   */
  private lateinit var processHandler: ProcessHandler

  override suspend operator fun invoke(e: ProcessFlowEvent) {
    if (e is ProcessFlowEvent.OnProcessReady) {
      processHandler = e.processHandle
    }
    // The ready event also ends here, since only stdout text is checked for prompts.
    if (e !is ProcessFlowEvent.OnProcessOutput.OnStdOut) return
    val trimmed = e.processEvent.text.trim()
    logger<PasswordPrompter>().debug { "telepresence PasswordPrompter received text:'${e.processEvent.text}'" }
    when {
      // A line ending in "Password:" gets the bundled prompt text; any other line shows the
      // matched PIV text itself in the dialog.
      trimmed.endsWith("Password:") -> promptAndWritePassword(KubernetesBundle.message("connecting.telepresence.sudo.prompt"))
      else -> pivPattern.find(trimmed)?.let { matchResult ->
        promptAndWritePassword(matchResult.value)
      }
    }
  }

  private suspend fun promptAndWritePassword(@NlsContexts.DialogMessage promptText: String) {
    // A cancelled dialog returns null, which becomes a CancellationException thrown out of invoke.
    val rootPassword = withContext(Dispatchers.EDT) {
      Messages.showPasswordDialog(project, promptText,
                                  KubernetesBundle.message("connecting.telepresence.sudo.title"),
                                  Messages.getWarningIcon()) ?: throw CancellationException("no password entered")
    }
    withContext(Dispatchers.IO) {
      // The answer plus a newline is flushed but not closed, so the process reads a whole line and
      // its input stays open for later prompts.
      processHandler.processInput!!.bufferedWriter().apply {
        append(rootPassword).appendLine()
        flush()
      }
    }
  }
}
