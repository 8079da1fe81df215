/*
 * Starts log downloads for a pod container or a deployment on this project's coroutine scope. Both
 * public overloads build a download callback and pass it to one generic scheduler. That scheduler
 * launches downloadLogs with the resource, mapper, extra path segments and this service, so each
 * call returns before any download work runs.
 */
package com.intellij.kubernetes.view.execution

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.fileChooser.FileSaverDialog
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Pod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.nio.file.Path

@Service(Service.Level.PROJECT)
internal class KubernetesLogsService(private val project: Project, private val coroutineScope: CoroutineScope) {

  companion object {
    /**
     * Returns the instance registered for the given project, so each open project has its own
     * service.
     */
    fun getInstance(project: Project): KubernetesLogsService {
      return project.service()
    }
  }

  /**
   * The container name is the only extra segment, so downloadLogs gets the pod along with the
   * container whose log is wanted; the callback is also built for that container.
   */
  fun scheduleDownloading(apiModel: KubernetesApiModel, resource: V1Pod, container: V1Container, mapper: KubernetesResourceMapper<V1Pod, *>) {
    scheduleDownloading(apiModel, resource, mapper, arrayOf(container.name), getDownloadLogCallback(apiModel, container))
  }

  /**
   * No extra segments are passed, and the deployment's callback is built without a container.
   */
  fun scheduleDownloading(apiModel: KubernetesApiModel, resource: V1Deployment, mapper: KubernetesResourceMapper<V1Deployment, *>) {
    scheduleDownloading(apiModel, resource, mapper, download = getDownloadLogCallback(apiModel))
  }

  /**
   * Launch returns at once; failures inside downloadLogs go to the service's scope, not to the
   * caller.
   */
  private fun <T : KubernetesObject> scheduleDownloading(
    apiModel: KubernetesApiModel,
    resource: T,
    mapper: KubernetesResourceMapper<T, *>,
    additionalSegments: Array<String> = emptyArray(),
    download: suspend (T, Path) -> Unit
  ) {
    coroutineScope.launch { downloadLogs(resource, apiModel, mapper, additionalSegments, download, this@KubernetesLogsService) }
  }

  /**
   * Must run on the event dispatch thread; the dialog is bound to this project, with a bundle
   * title and an empty description.
   */
  @RequiresEdt
  private fun createFileSaveDialog(): FileSaverDialog {
    return FileChooserFactory.getInstance().createSaveFileDialog(
      FileSaverDescriptor(KubernetesBundle.message("KubernetesPodContainerDownloadLogAction.title"), ""), project
    )
  }
}
