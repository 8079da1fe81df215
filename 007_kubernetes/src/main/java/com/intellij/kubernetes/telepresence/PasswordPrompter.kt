/*
 * Answers password prompts that a telepresence process prints to stdout, acting as a suspending
 * handler for process flow events. An OnProcessReady event must come first, because it stores the
 * process handler used for writing answers. Each later stdout line is trimmed and checked by
 * PasswordRequestParser for a sudo password request or a PIV PIN request. On a match, a password
 * dialog is shown on the EDT, and the entered text plus a newline is written to the process's
 * stdin on the IO dispatcher.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.contextModality
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsContexts
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PasswordPrompter(private val project: Project) : suspend (ProcessFlowEvent) -> Unit {

  companion object {
    private val LOG = Logger.getInstance(TelepresenceExecutor::class.java)
  }

  private val passwordRequestParser = PasswordRequestParser()
  /**
   * Set only by OnProcessReady; a prompt arriving before that event makes this lateinit access
   * throw UninitializedPropertyAccessException.
   */
  private lateinit var processHandler: ProcessHandler

  override suspend operator fun invoke(e: ProcessFlowEvent) {
    if (e is ProcessFlowEvent.OnProcessReady) {
      processHandler = e.processHandle
      return
    }
    if (e !is ProcessFlowEvent.OnProcessOutput.OnStdOut) {
      return
    }
    // Trimmed so the parser sees the prompt without surrounding whitespace or line breaks, while
    // the debug log below keeps the raw text.
    val text = e.processEvent.text.trim()
    val logger = Logger.getInstance(PasswordPrompter::class.java)
    logger.debug { "telepresence PasswordPrompter received text:'${e.processEvent.text}'" }
    // The sudo check runs first, so a line matching both checks gets the localized sudo prompt and
    // the PIN lookup is skipped.
    if (passwordRequestParser.isSudoPasswordRequest(text)) {
      val promptText = KubernetesBundle.message("connecting.telepresence.sudo.prompt")
      promptAndWritePassword(promptText)
      return
    }

    // The parser yields the text to show for a PIN request, or null for any other line, and that
    // line is then ignored.
    passwordRequestParser.tryFindPinForPivRequest(text)?.let { promptAndWritePassword(it) }
  }

  private suspend fun promptAndWritePassword(@NlsContexts.DialogMessage promptText: String) {
    val modalityState = coroutineContext.contextModality() ?: run {
      LOG.debug("modalityState is not specified in coroutine context. Use NON_MODAL instead.")
      ModalityState.nonModal()
    }
    val context = Dispatchers.EDT + modalityState.asContextElement()
    // The dialog runs on the EDT with the caller's modality so it can appear over an active modal
    // context; a null result means the user cancelled, which becomes a CancellationException
    // ending the calling coroutine.
    val rootPassword: String = withContext(context) {
      Messages.showPasswordDialog(project, promptText,
                                  KubernetesBundle.message("connecting.telepresence.sudo.title"),
                                  Messages.getWarningIcon())
             ?: throw CancellationException("no password entered")
    }
    // The blocking stream write is kept off the EDT; appendLine supplies the newline that ends the
    // answer, and flush sends it at once because the writer is never closed.
    withContext(Dispatchers.IO) {
      processHandler.processInput!!.bufferedWriter().apply {
        appendLine(rootPassword)
        flush()
      }
    }
  }
}
