package com.intellij.kubernetes.view.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.kubernetes.view.ui.KubernetesConsoleViewPanel
import com.intellij.kubernetes.view.ui.KubernetesPodConsolePanel
import com.intellij.kubernetes.view.ui.KubernetesPodLogPanel
import com.intellij.kubernetes.view.ui.KubernetesPodShellPanel
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Pod
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Provides project based services for pods to run, ie, execute various (remote) commands,
 * such as shell, logging, attaching a console.
 *
 * Runs given command asynchronously and binds it to the given UI panel
 */
@Service(Service.Level.PROJECT)
class KubernetesPodService(private val project: Project, private val coroutineScope: CoroutineScope) {

  /**
   * Attaches to a pod's container console stream and delegates to the given UI panel
   */
  fun attachPodConsole(apiModel: KubernetesApiModel, pod: V1Pod, panel: KubernetesPodConsolePanel) {
    // for exception handling use the notification manager's exception handler
    schedule(panel) { container, onAttach ->
      apiModel.attachPodConsole(pod, container, onAttach)
    }
  }

  /**
   * Runs a remote shell session in a pod's container and delegates to the given UI panel
   */
  fun runPodShell(apiModel: KubernetesApiModel, pod: V1Pod, panel: KubernetesPodShellPanel) {
    // for exception handling use the notification manager's exception handler
    schedule(panel) { container, onStart ->
      apiModel.runPodShell(pod, container, onStart)
    }
  }

  /**
   * Opens a log stream to a pod's container and delegates to the given UI panel
   */
  fun streamPodLog(apiModel: KubernetesApiModel, pod: V1Pod, panel: KubernetesPodLogPanel) {
    // for exception handling report errors to the panel
    val handler = CoroutineExceptionHandler { _, throwable -> panel.onError(throwable) }
    // Log stream failures are reported inside the panel instead of as an IDE notification.
    schedule(panel, handler) { container, onStart ->
      apiModel.streamPodLog(pod, container, onStart)
    }
  }

  /**
   * Launches the action asynchronously and returns its Job so the work can be cancelled; failures
   * never reach the caller and go to the chosen exception handler.
   */
  private inline fun <T : V1Container> schedule(panel: KubernetesConsoleViewPanel<T>,
                                                exceptionHandler: CoroutineExceptionHandler? = null,
                                                crossinline action: suspend (container: T, onReady: (ProcessHandler) -> Unit) -> Unit): Job {
    // A caller-supplied handler replaces the notification manager's handler rather than adding to
    // it, so log errors go only to the panel. The coroutine is a child of the service scope, so it
    // is cancelled when that scope ends.
    return coroutineScope.launch(exceptionHandler ?: KubernetesNotificationManager.getInstance(project).exceptionHandler) {
      // The panel's key is the container to act on, and the panel receives the process handler
      // once the remote side is ready.
      action(panel.key, panel::onProcessReady)
    }
  }

  companion object {
    /**
     * There is one instance per project, resolved through the project's service container.
     */
    fun getInstance(project: Project): KubernetesPodService {
      return project.service()
    }
  }
}
