/*
 * Watches a process's output events and answers credential prompts on its standard input. The
 * handler is captured from the ready event, so that event must arrive before any prompt text. Each
 * stdout chunk is trimmed, then checked first against a generic password prompt and then against a
 * PIV PIN prompt. A match shows a modal password dialog on the EDT and writes the answer on an IO
 * thread; closing the dialog without input throws CancellationException.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsContexts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class PasswordPrompter(private val project: Project) : suspend (ProcessFlowEvent) -> Unit {

  /**
   * The whole trimmed chunk must match: it ends in a colon and contains "password" in any case
   * before it, such as "Password:" or "[sudo] password for admin:".
   */
  private val passwordPattern = Regex(".*password.*:", RegexOption.IGNORE_CASE)
  // Note the escape as we're looking for parentheses
  private val pivPattern = Regex("""Enter PIN for 'Certificate For PIV Authentication \(.*\)':""")
  lateinit var processHandler: ProcessHandler

  override suspend fun invoke(e: ProcessFlowEvent) {
    when (e) {
      is ProcessFlowEvent.OnProcessReady -> processHandler = e.processHandle
      is ProcessFlowEvent.OnProcessOutput.OnStdOut -> {
        val received = e.processEvent.text.trim()
        Logger.getInstance(PasswordPrompter::class.java).takeIf { it.isDebugEnabled }?.debug("telepresence PasswordPrompter received text:'${e.processEvent.text}'")
        if (received.matches(passwordPattern)) {
          val prompt = KubernetesBundle.message("connecting.telepresence.sudo.prompt")
          promptAndWritePassword(prompt)
        }
        else {
          // find, not matches, so the PIN prompt may sit inside longer output; the matched text
          // itself becomes the dialog message.
          pivPattern.find(received)?.let {
            promptAndWritePassword(it.value)
          }
        }
      }
      else -> {}
    }
  }

  private suspend fun promptAndWritePassword(@NlsContexts.DialogMessage promptText: String) {
    // ModalityState.any() lets the dialog appear even while another modal dialog is open.
    val rootPassword = withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      Messages.showPasswordDialog(project,
                                  promptText,
                                  KubernetesBundle.message("connecting.telepresence.sudo.title"),
                                  Messages.getWarningIcon())
      ?: throw CancellationException("no password entered")
    }
    withContext (Dispatchers.IO) {
      processHandler.writeRootPassword(rootPassword)
    }
  }
}

/**
 * Answers a password prompt of the process: the password and a line end on its input.
 */
internal fun ProcessHandler.writeRootPassword(password: String) {
  // Throws if the process has no input stream; the flush sends the line at once to the waiting
  // process.
  processInput!!.bufferedWriter().apply {
    appendLine(password)
    flush()
  }
}
