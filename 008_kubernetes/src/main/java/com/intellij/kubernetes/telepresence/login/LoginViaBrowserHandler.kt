/*
 * Runs a browser-based telepresence login by reacting to the process's events. handleEvent stores
 * the process handler once the process is ready and passes trimmed stdout text to handleOutput.
 * There the parser looks for either a login request or a successful sign-in. On a request, the
 * user confirms, a modal wait starts in the scope, and a line separator is written to the process
 * input. On success, signedIn completes and the wait ends. OnProcessReady must arrive before any
 * login request, because processHandler is lateinit.
 */
package com.intellij.kubernetes.telepresence.login

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.platform.ide.progress.withModalProgress
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViaBrowserHandler(
  private val project: Project,
  private val scope: CoroutineScope,
  private val onCancellation: () -> Unit
) {

  private val outputParser = LoginViaBrowserOutputParser()
  private lateinit var processHandler: ProcessHandler
  /**
   * Completed on success; completing it again has no effect, and the waiting dialog suspends on
   * it.
   */
  private val signedIn = CompletableDeferred<Unit>()

  suspend fun handleEvent(e: ProcessFlowEvent) {
    when (e) {
      is ProcessFlowEvent.OnProcessReady -> processHandler = e.processHandle
      is ProcessFlowEvent.OnProcessOutput.OnStdOut -> {
        val text = e.processEvent.text.trim()
        logger<LoginViaBrowserHandler>().debug { "telepresence LoginViaBrowserHandler received text:'${e.processEvent.text}'" }
        handleOutput(text)
      }
    }
  }

  private suspend fun handleOutput(text: CharSequence) {
    when {
      outputParser.isLoginRequest(text) -> {
        logger<LoginViaBrowserHandler>().debug { "telepresence LoginViaBrowserHandler: login request detected" }
        // If the user declines, this throws CancellationException, so the modal wait and the input
        // write are skipped.
        showLoginViaBrowserDialog()
        // Launched instead of awaited because the wait only ends when later output reaches this
        // method and completes signedIn.
        scope.launch {
          showWaitingForLoginDialog()
        }
        // confirm the login prompt by sending a line separator to the process
        withContext(Dispatchers.IO) {
          val stream = processHandler.processInput!!.bufferedWriter()
          stream.append(System.lineSeparator())
          stream.flush()
        }
      }

      outputParser.isSuccessfullyLoggedIn(text) -> {
        logger<LoginViaBrowserHandler>().debug { "telepresence LoginViaBrowserHandler: successfully signed in detected" }
        signedIn.complete(Unit)
      }
    }
  }

  private suspend fun showLoginViaBrowserDialog() {
    withContext(Dispatchers.EDT) {
      val title = KubernetesBundle.message("dialog.title.telepresence.login.via.browser")
      val message = KubernetesBundle.message("dialog.message.telepresence.login.via.browser")
      val ok = MessageDialogBuilder.okCancel(title, message)
        .icon(Messages.getWarningIcon())
        .ask(project)
      if (!ok) {
        throw CancellationException("login cancelled")
      }
    }
  }

  suspend fun showWaitingForLoginDialog() {
    try {
      withModalProgress(project, KubernetesBundle.message("progress.title.telepresence.wait.for.login")) {
        signedIn.await()
      }
    } catch (ce: CancellationException) {
      // Runs when the modal wait is cancelled, then rethrows so the cancellation still propagates.
      onCancellation()
      throw ce
    }
  }
}
