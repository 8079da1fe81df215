/*
 * Project startup activity that, when the experiment check allows, waits until the Kubernetes API
 * provider is configured and the "Kubernetes" tool window is registered, then shows and hides that
 * window once. The init block throws in unit-test mode, so the platform leaves the activity out of
 * tests. Provider initialisation runs in a child coroutine while the main path suspends on the
 * configured state. The tool window lookup tries the manager first, then subscribes to
 * registration events and checks again.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.supervisorScope

import kotlin.coroutines.resume

internal class KubernetesToolWindowActivator : ProjectActivity {

  /**
   * Throwing ExtensionNotApplicableException here drops the extension instead of reporting an
   * error.
   */
  init {
    val app = ApplicationManager.getApplication()
    if (app.isUnitTestMode) {
      throw ExtensionNotApplicableException.create()
    }
  }

  override suspend fun execute(project: Project) {
    if (!shouldRunSeparateToolWindowExperiment()) return
    // supervisorScope keeps a failure in the launched init job from cancelling the scope, and it
    // returns only after that job has also finished.
    supervisorScope {
      val provider = KubernetesApiProvider.getInstance(project)
      // Launched rather than called inline, so the wait for the configured state can start at the
      // same time.
      launch { provider.initIfNecessary() }
      provider.awaitStateConfigured()
      val toolWindow = awaitRegisteredKubernetesToolWindow(project)
      pushToolwindowToToolbar(toolWindow)
    }
  }

  private suspend fun awaitRegisteredKubernetesToolWindow(project: Project): ToolWindow {
    val manager = ToolWindowManager.getInstance(project)
    manager.getToolWindow("Kubernetes")?.let { return it }

    return coroutineScope {
      // The bus connection is bound to this coroutineScope, so the subscription is released along
      // with it.
      val connection = project.messageBus.connect(this)
      suspendCancellableCoroutine { cont ->
        connection.subscribe(
          ToolWindowManagerListener.TOPIC,
          object : ToolWindowManagerListener {
            override fun toolWindowsRegistered(ids: List<String>, toolWindowManager: ToolWindowManager) {
              if ("Kubernetes" !in ids) return
              val toolWindow = toolWindowManager.getToolWindow("Kubernetes") ?: return
              // Both the listener and the re-check below can find the window, and resuming a
              // continuation twice throws, so only the first resume takes effect.
              if (cont.isActive) {
                cont.resume(toolWindow)
              }
            }
          }
        )

        // check again in case we have missed it
        ToolWindowManager.getInstance(project).getToolWindow("Kubernetes")?.let {
          if (cont.isActive) {
            cont.resume(it)
          }
        }
      }
    }
  }

  private fun pushToolwindowToToolbar(toolWindow: ToolWindow) {
    // Nothing to do if the window is already open or already has a stripe button.
    if (toolWindow.isVisible || toolWindow.isShowStripeButton) return

    val project = toolWindow.project
    // The visibility check is repeated inside invokeLater because the user may open the window
    // before this runs.
    ToolWindowManager.getInstance(project).invokeLater {
      if (!toolWindow.isVisible) {
        // Showing the window and hiding it again at once leaves it closed, as it was before.
        toolWindow.show()
        toolWindow.hide()
      }
    }
  }
}
