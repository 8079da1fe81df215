/*
 * Runs `helm create` in a directory after asking the user for a chart name. If the selected
 * directory is itself a chart base, the new chart goes into its `charts` subdirectory, which is
 * created under a write action when missing. The input validator checks names against that same
 * target directory. `processOutput` then refreshes the working directory and loads the model of
 * the generated chart under a read action.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.execution.process.ProcessOutput
import com.intellij.kubernetes.helm.HelmExecutionManager.ExecutionRequest
import com.intellij.kubernetes.helm.model.Chart
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.KubernetesNotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ui.InputValidator
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem
import java.io.IOException

class HelmCreateChartAction : QuickHelmActionBase(KubernetesBundle.getText("HelmCreateChartAction.task.title")) {

  companion object {

    private val log = Logger.getInstance(HelmCreateChartAction::class.java)
  }

  /**
   * Only directories qualify, and only outside archive file systems, because a new chart directory
   * cannot be written into an archive.
   */
  override fun isApplicable(context: ActionContext): Boolean {
    // not applicable in archives
    return context.currentFile.isDirectory && context.currentFile.fileSystem !is ArchiveFileSystem
  }

  override fun processOutput(context: ActionContext, request: ExecutionRequest, processOutput: ProcessOutput) {
    // A synchronous, non-recursive refresh, so that `findChild` below can see the directory `helm`
    // just created.
    request.workingDir.refresh(false, false)

    // Without a chart name there is no directory to look up.
    if (request.chartName == null) return

    // A plain file with the chart's name is ignored, so `newChartDir` stays null.
    val newChartDir = request.workingDir.findChild(request.chartName)?.takeIf{ it.isDirectory }
    if (newChartDir != null) {
      // load the model of the generated chart
      ReadAction.run<Throwable> {
        // `createByBaseDir` may give null when the directory is not a chart base; `?.` then skips
        // loading.
        Chart.createByBaseDir(newChartDir)?.getModel(context.project)
      }
    }
  }

  override fun getHelmCommand(): List<String> {
    return listOf("create")
  }

  override fun createExecutionRequest(context: ActionContext): ExecutionRequest? {
    // This is a `var` because it may be redirected to the `charts` subdirectory, or to a `charts`
    // directory found after a failed create.
    var currentDir = context.currentFile.takeIf { it.isDirectory }
      ?: return null

    // A non-null result means the selected directory is a chart base, which makes `charts` the
    // target for the new chart.
    val currentChart = Chart.createByBaseDir(currentDir)

    // Cancelling the dialog yields null, and the action then returns no request.
    val newChartName = Messages.showInputDialog(
      context.project,
      KubernetesBundle.getText("HelmCreateChartAction.input.dialog.label.text"),
      KubernetesBundle.getText("HelmCreateChartAction.task.title"),
      null,
      null,
      object : InputValidator {
        // Blank names are rejected, and so are names already present in the target directory. When
        // a chart has no `charts` directory yet, `targetDir` is null and any non-blank name
        // passes.
        override fun checkInput(inputString: String?): Boolean {
          if (inputString.isNullOrBlank()) return false
          val targetDir = if (currentChart != null) currentDir.findChild("charts") else currentDir
          return targetDir?.findChild(inputString) == null
        }

        // Reusing `checkInput` keeps the dialog from closing on a name it would reject.
        override fun canClose(inputString: String?): Boolean {
          return checkInput(inputString)
        }
      }
    ) ?: return null

    try {
      if (currentChart != null) {
        // a new chart inside an existing one goes into its charts directory
        WriteAction.run<IOException> {
          currentDir = currentDir.findChild("charts") ?: currentDir.createChildDirectory(currentChart, "charts")
        }
      }
    }
    catch (e: IOException) {
      // Creation may fail even though a `charts` directory now exists; in that case that directory
      // is used instead of reporting an error.
      var externallyCreated = currentDir.findChild("charts")?.takeIf{ it.isDirectory }

      if (externallyCreated == null) {
        log.warn("Couldn't create charts directory", e)

        val notification = KubernetesNotificationGroup.createNotification(
          "Kubernetes",
          "Creating Helm Chart",
          KubernetesBundle.getText("HelmCreateChartAction.mkdir.failure.message", currentDir.path),
          NotificationType.ERROR
        )
        notification.notify(context.project)

        // Returning null aborts the action after the error notification.
        return null
      } else {
        currentDir = externallyCreated
      }
    }

    // The chart name travels in the request, and `processOutput` reads it back to find the
    // generated directory.
    return ExecutionRequest(getHelmCommand(), currentDir, newChartName)
  }

  // there is no chart yet when creating one
  override fun getChart(file: VirtualFile): Chart? {
    return null
  }

}
