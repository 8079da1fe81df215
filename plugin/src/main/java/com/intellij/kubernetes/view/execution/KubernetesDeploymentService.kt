/*
 * Streams a deployment's log in the background on the service's coroutine scope. The API model
 * streams the log and hands the resulting process to the panel, and the handler passed to launch
 * forwards exceptions it receives to the panel's onError.
 */
package com.intellij.kubernetes.view.execution

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.ui.KubernetesDeploymentLogPanel
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import io.kubernetes.client.openapi.models.V1Deployment
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
class KubernetesDeploymentService(private val coroutineScope: CoroutineScope) {

  fun streamLog(apiModel: KubernetesApiModel, deployment: V1Deployment, panel: KubernetesDeploymentLogPanel) {
    // Exceptions delivered to this handler are shown by the panel instead of being rethrown.
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
      panel.onError(throwable)
    }
    coroutineScope.launch(exceptionHandler) {
      apiModel.streamDeploymentLog(deployment, panel::onProcessReady)
    }
  }

  companion object {
    fun getInstance(project: Project): KubernetesDeploymentService {
      return project.service<KubernetesDeploymentService>()
    }
  }
}
