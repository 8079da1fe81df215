/*
 * Downloads a pod container's log or a deployment's log to a local .log file and opens it in the
 * editor. The two public entry points each supply a download lambda and delegate to one generic
 * method. That method runs on the service's coroutine scope and builds sanitized name segments
 * from the current context, namespace, mapper directory name, resource name and optional container
 * name. It then either asks the user for a location on the EDT or nests the file under a root
 * directory, runs the download, refreshes the VFS and navigates to the file on the EDT.
 */
package com.intellij.kubernetes.view.execution

import com.intellij.ide.scratch.RootType
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.scratch.KubernetesRootType
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.kubernetes.view.vfs.sanitizeFileName
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.fileChooser.FileSaverDialog
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.OpenSourceUtil
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Pod
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Service(Service.Level.PROJECT)
class KubernetesLogsService(internal val project: Project, private val coroutineScope: CoroutineScope) {

  /**
   * The container name is passed as an extra last segment, so the log file is named after the
   * container rather than the pod.
   */
  fun scheduleDownloading(apiModel: KubernetesApiModel,
                          resource: V1Pod,
                          container: V1Container,
                          mapper: KubernetesResourceMapper<V1Pod, *>) =
    scheduleDownloading(apiModel, resource, mapper, arrayOf(container.name)) { pod, path ->
      apiModel.downloadPodLog(pod, container, path)
    }

  /**
   * With no extra segment, the log file is named after the deployment itself.
   */
  fun scheduleDownloading(apiModel: KubernetesApiModel,
                          resource: V1Deployment,
                          mapper: KubernetesResourceMapper<V1Deployment, *>) =
    scheduleDownloading(apiModel, resource, mapper) { deployment, path ->
      apiModel.downloadDeploymentLog(deployment, path)
    }

  private fun <T : KubernetesObject> scheduleDownloading(
    apiModel: KubernetesApiModel,
    resource: T, mapper: KubernetesResourceMapper<T, *>,
    additionalSegments: Array<String> = emptyArray(),
    download: suspend (T, Path) -> Unit
  ) {
    coroutineScope.launch {
      val logsSettings = KubernetesLogsSettings.getInstance()
      val timestamp = if (logsSettings.timestampedLogName) "-${SimpleDateFormat("yyyyMMdd-HHmmss").format(Date())}" else ""
      // Metadata, namespace and name are asserted non-null, so a resource lacking any of them
      // fails inside the launched coroutine before any file is written.
      val metadata = resource.metadata!!
      val segments = listOf(apiModel.currentContext, metadata.namespace!!, mapper.getDirectoryName(), metadata.name!!, *additionalSegments)
        .map { it.sanitizeFileName() }
      // For example, with segments ending in "app" and no timestamp this gives "app.log"; with
      // timestamps on it gives "app-yyyyMMdd-HHmmss.log" filled with the current time.
      val logFileName = segments.last() + timestamp + ".log"

      val path = if (logsSettings.askWhereToDownload) {
        val wrapper = withContext(Dispatchers.EDT) {
          createFileSaveDialog().save(logFileName)
        }

        // A cancelled dialog yields null, which ends the coroutine without downloading anything.
        wrapper?.file?.toPath() ?: return@launch
      }
      else {
        // A configured download path takes precedence; otherwise the scratch root registered for
        // KubernetesRootType is used.
        val rootPath = logsSettings.downloadPath
                       ?: ScratchFileService.getInstance().getRootPath(RootType.findByClass(KubernetesRootType::class.java))
        // each sanitized segment becomes a nested directory under the root
        val root = segments.fold(
          Path.of(rootPath),
          Path::resolve
        )
        // The last segment is also a directory, so a pod "web" with container "app" lands at
        // root/context/namespace/dirName/web/app/app.log.
        root.resolve(logFileName.sanitizeFileName())
      }

      download(resource, path)

      // The refresh makes the newly written file visible; if the VFS still cannot find it,
      // navigation is skipped.
      VirtualFileManager.getInstance().refreshWithoutFileWatcher(true)
      val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path) ?: return@launch
      withContext(Dispatchers.EDT) {
        OpenSourceUtil.navigate(true, true, OpenFileDescriptor(project, virtualFile))
      }
    }
  }

  /**
   * Must be called on the EDT, which is why the download flow wraps it in a Dispatchers.EDT
   * context.
   */
  @RequiresEdt
  internal fun createFileSaveDialog(): FileSaverDialog =
    FileChooserFactory.getInstance().createSaveFileDialog(FileSaverDescriptor(KubernetesBundle.message("KubernetesPodContainerDownloadLogAction.title"), ""), project)

  companion object {
    // Returns the single service instance held per project.
    fun getInstance(project: Project): KubernetesLogsService = project.service()
  }
}
