/*
 * Creates a new Helm chart with "helm create" in the selected directory, asking the user for the
 * chart name first. When the directory is already a chart's base directory, the new chart goes
 * into that chart's charts directory, which is created if needed. If the process exits with code
 * 0, the working directory is refreshed and the new chart folder is selected in the project view.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.execution.process.ProcessOutput
import com.intellij.ide.projectView.ProjectView
import com.intellij.kubernetes.helm.HelmExecutionManager.ExecutionRequest
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.chart.EffectiveHelmParameters
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.kubernetesNotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.InputValidator
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem
import com.intellij.psi.PsiManager
import java.io.IOException

class HelmCreateChartAction : QuickHelmActionBase(KubernetesBundle.message("HelmCreateChartAction.task.title"), false), DumbAware {

  /**
   * No existing chart is the target; the request is built from the selected directory instead.
   */
  override fun getChart(context: ActionContext): Chart? = null

  /**
   * Only real directories qualify; directories inside archives such as jar or zip files are
   * excluded.
   */
  override fun isApplicable(context: ActionContext): Boolean =
      context.currentFile.isDirectory && context.currentFile.fileSystem !is ArchiveFileSystem

  override fun isRepeatableAction(): Boolean = false

  override fun createExecutionRequest(context: ActionContext): ExecutionRequest? {
    val parentDir = context.currentFile.takeIf(VirtualFile::isDirectory) ?: return null
    var currentDir = parentDir
    // Looks up whether the selected directory is itself a chart's base directory, which decides
    // both the name check and where the new chart is placed.
    val currentChart = context.project.service<ChartManager>().findChartByBaseDir(currentDir)
    val newChartName =
        Messages.showInputDialog(context.project,
            KubernetesBundle.message("HelmCreateChartAction.input.dialog.label.text"),
            KubernetesBundle.message("HelmCreateChartAction.task.title"),
            null,
            null,
            object : InputValidator {
              // Outside a chart, a valid name is accepted only if the directory has no child of
              // that name. Inside a chart, it is rejected only when it matches a subchart's base
              // directory name. For example, in a chart with subchart "db", "db" is refused and
              // "cache" is allowed.
              override fun checkInput(inputString: String?): Boolean =
                  when {
                    inputString == null || !Chart.isChartNameValid(inputString) -> false
                    currentChart == null && currentDir.findChild(inputString) == null -> true
                    currentChart == null -> false
                    currentChart.subCharts.map(Chart::baseDir).map(VirtualFile::getName).contains(inputString) -> false
                    else -> true
                  }

              override fun canClose(inputString: String?): Boolean = true
            }) ?: return null
    if (currentChart != null) {
      try {
        // Reuses the chart's existing charts directory or creates "charts" under the chart's base
        // directory, switching the working directory to it.
        WriteAction.run<IOException> {
          val chartsSubDir = currentChart.chartsDir ?: currentDir.createChildDirectory(null, "charts")
          currentDir = chartsSubDir
        }
      } catch (e: IOException) {
        // If creation failed but a "charts" directory now exists, it is used anyway. Otherwise the
        // failure is logged and reported, and returning null cancels the run.
        val existingFile = currentDir.findChild("charts")
        val createdBySomeOneElse = existingFile?.takeIf { it.isDirectory }
        if (createdBySomeOneElse != null) {
          currentDir = createdBySomeOneElse
        } else {
          log.warn("Couldn't create charts directory", e)
          kubernetesNotificationGroup
              .createNotification(KubernetesBundle.message("HelmCreateChartAction.notification.title"),
                  KubernetesBundle.message("HelmCreateChartAction.mkdir.failure.message", currentDir.path),
                  NotificationType.ERROR)
              .setSubtitle(KubernetesBundle.message("HelmCreateChartAction.notification.subtitle"))
              .notify(context.project)
          return null
        }
      }
    }
    // The chosen directory becomes the working directory and the entered name becomes the chart
    // directory name, with no extra Helm parameters.
    return ExecutionRequest(taskTitle,
        getHelmCommand(),
        EffectiveHelmParameters.EMPTY_PARAMETERS,
        currentDir,
        newChartName)
  }

  /**
   * Nothing is done for a failed run. The working directory is refreshed synchronously and
   * non-recursively so that the new child folder is visible before it is looked up and selected.
   */
  override fun processOutput(context: ActionContext, request: ExecutionRequest, processOutput: ProcessOutput) {
    if (processOutput.exitCode != 0) return
    request.workingDir.refresh(false, false)
    val chartDirName = request.chartDirName ?: return
    val newChartDir = request.workingDir.findChild(chartDirName)?.takeIf(VirtualFile::isDirectory) ?: return
    ReadAction.run<RuntimeException> {
      val psiDirectory = PsiManager.getInstance(context.project).findDirectory(newChartDir)
      ProjectView.getInstance(context.project).select(psiDirectory, newChartDir, true)
    }
  }

  override fun getHelmCommand(): List<String> = listOf("create")


  companion object {

    private val log: Logger = logger<HelmCreateChartAction>()
  }

}
