/*
 * Serves RPC calls that build Kubernetes pod console and shell panels on the backend, hand them
 * over as transferable components, and later dispose of them. Each render call resolves the
 * project and the backend API model for the context, then creates a child disposable of that model
 * as the panel's lifetime. On the EDT it builds the panel, launches the attach or shell coroutine
 * in a scope from the panel's disposingScope, and registers the panel for transfer. A project
 * service keeps each lifetime under its transfer key, so a later dispose call can find it.
 */
package com.intellij.kubernetes.splitApiImpl

import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.ide.rpc.setupTransfer
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.splitApi.KubernetesLuxPanelsRpc
import com.intellij.kubernetes.splitApi.getBackendApiModel
import com.intellij.kubernetes.util.disposingScope
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.kubernetes.view.ui.KubernetesPodConsolePanel
import com.intellij.kubernetes.view.ui.actions.SelectedKubernetesResource
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.openapi.models.V1Pod
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class KubernetesLuxPanelsRpcImpl : KubernetesLuxPanelsRpc {

  /**
   * An unknown project makes this a no-op; the lookup runs on the EDT because the storage's
   * dispose requires it.
   */
  override suspend fun dispose(projectId: ProjectId, id: ComponentDirectTransferId) {
    val project = projectId.findProjectOrNull() ?: return
    withContext(Dispatchers.EDT) {
      project.luxedStorage().dispose(id)
    }
  }

  override suspend fun renderConsoleFor(projectId: ProjectId, context: Context, selectedKubernetesResource: SelectedKubernetesResource?, container: KubernetesContainerObject): ComponentDirectTransferId? {
    val project = projectId.findProjectOrNull() ?: return null
    // The !! throws when no backend model exists for the context. The new lifetime is a child of
    // the model, so disposing the model also disposes the panel.
    val apiModel = getBackendApiModel(project, context)!!
    val luxedComponentLifetime = Disposer.newDisposable(apiModel as Disposable)

    return withContext(Dispatchers.EDT) {
      val panel = KubernetesPodConsolePanel(luxedComponentLifetime, project)
      panel.disposingScope(apiModel.coroutineScope, "renderConsoleFor").launch(KubernetesNotificationManager.getInstance(project).exceptionHandler) {
        // The pod is the single selected value when that is a V1Pod, else the container's parent
        // pod; stdin and tty default to false when the spec or flag is absent.
        apiModel.attachPodConsole(
          pod = selectedKubernetesResource?.singleSelectedValue as? V1Pod ?: container.parentPod,
          containerName = container.name,
          attachStdIn = container.containerSpec?.stdin ?: false,
          attachTty = container.containerSpec?.tty ?: false
        ) { terminal ->
          panel.onProcessReady(terminal)
        }
      }

      // The transfer id registered here becomes the result of withContext and so of the call.
      project.luxedStorage().setupTransferDisposableComponent(panel, luxedComponentLifetime)
    }
  }

  override suspend fun renderShellFor(projectId: ProjectId, context: Context, container: KubernetesContainerObject): ComponentDirectTransferId? {
    val project = projectId.findProjectOrNull() ?: return null
    val apiModel = getBackendApiModel(project, context)!!
    val identifiableLuxedDisposable = Disposer.newDisposable(apiModel as Disposable)
    return withContext(Dispatchers.EDT) {
      val panel = KubernetesPodConsolePanel(identifiableLuxedDisposable, project)
      panel.disposingScope(apiModel.coroutineScope, "renderShellFor")
        .launch(KubernetesNotificationManager.getInstance(project).exceptionHandler) {
          // Unlike the console, the shell always targets the container's parent pod.
          apiModel.runPodShell(pod = container.parentPod, containerName = container.name) { terminal ->
            panel.onProcessReady(terminal)
          }
      }

      project.luxedStorage().setupTransferDisposableComponent(panel, identifiableLuxedDisposable)
    }
  }

  private fun Project.luxedStorage() = service<LuxedComponentDisposerService>()

  @Service(Service.Level.PROJECT)
  private class LuxedComponentDisposerService {
    // Keys are the serialized value for remote transfers or the component for local ones, matching
    // the lookup in dispose.
    private val storedLuxedDisposables = ConcurrentHashMap<Any, Disposable>()

    @RequiresEdt
    fun setupTransferDisposableComponent(component: JComponent, disposable: Disposable): ComponentDirectTransferId {
      val transferId = setupTransfer(component, disposable)
      // remote transfers are keyed by their serialized value, local ones by the component itself
      val key = transferId.serializedValue ?: transferId.localComponent!!
      // Whatever disposes the lifetime, including the API model, also removes its entry.
      Disposer.register(disposable) { storedLuxedDisposables.remove(key) }
      storedLuxedDisposables[key] = disposable
      return transferId
    }

    @RequiresEdt
    fun dispose(id: ComponentDirectTransferId) {
      // An unknown or already removed id finds no entry, so nothing is disposed.
      storedLuxedDisposables.remove(id.serializedValue ?: id.localComponent)?.let {
        Disposer.dispose(it)
      }
    }

  }
}
