/*
 * Lets the user create a new Helm chart by running `helm create` in a directory.
 * `createExecutionRequest` asks for a chart name and checks it. It then picks the working
 * directory: the selected directory itself, or the `charts` subdirectory when the selection is an
 * existing chart. After the process ends, `processOutput` uses the same request's working
 * directory and chart name to find the new directory and select it in the Project View.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.execution.process.ProcessOutput
import com.intellij.kubernetes.helm.HelmExecutionManager.ExecutionRequest
import com.intellij.kubernetes.helm.isChartNameValid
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
import com.intellij.ide.projectView.ProjectView
import com.intellij.psi.PsiManager
import java.io.IOException

/**
 * Action to create new Helm chart
 */

class HelmCreateChartAction : QuickHelmActionBase (KubernetesBundle.message("HelmCreateChartAction.task.title")) {

    companion object {
        private val log = Logger.getInstance(HelmCreateChartAction::class.java)
    }

    /**
     * Only plain directories qualify; directories inside an archive file system are excluded.
     */
    override fun isApplicable(context: ActionContext): Boolean =
        context.currentFile.isDirectory && context.currentFile.fileSystem !is ArchiveFileSystem

    override fun processOutput(context: ActionContext, request: ExecutionRequest, processOutput: ProcessOutput) {
        // A synchronous, non-recursive refresh lets `findChild` see the directory `helm create`
        // just wrote, which the VFS would not otherwise know about.
        request.workingDir.refresh(false, false)
        // If the request has no chart name, or no directory of that name exists, nothing is
        // selected.
        val newChartDir = request.chartName?.let { request.workingDir.findChild(it) }
            ?.takeIf(VirtualFile::isDirectory)

        newChartDir?.apply {
            // PSI lookup needs read access, so `findDirectory` and the selection run inside a read
            // action.
            ReadAction.run<Throwable> {
                PsiManager.getInstance(context.project)
                    .findDirectory(this)
                    .let { ProjectView.getInstance(context.project).select(it, newChartDir, true) }
            }
        }
    }

    override val helmCommand: List<String>
        get() = listOf("create")

    override fun createExecutionRequest(context: ActionContext): ExecutionRequest? {
        val currentFile = context.currentFile
        val currentDir = currentFile.takeIf(VirtualFile::isDirectory) ?: return null
        val currentChart = Chart.createByBaseDir(currentDir)

        val newChartName = Messages.showInputDialog (
            context.project,
            KubernetesBundle.message("HelmCreateChartAction.input.dialog.label.text"),
            KubernetesBundle.message("HelmCreateChartAction.task.title"),
            null,
            null,
            object : InputValidator {
                // A name must pass `isChartNameValid`. In a plain directory it must not clash with
                // an existing child. Inside a chart it must not already be a sub-chart name. For
                // example, inside a chart with sub-chart `db`, typing `db` keeps OK disabled.
                override fun checkInput(inputString: String?): Boolean =
                    (inputString != null) &&
                        isChartNameValid(inputString) &&
                        (
                            (currentChart == null) && (currentDir.findChild(inputString) == null) ||
                            (currentChart != null) && !currentChart.subChartNames.contains(inputString)
                        )

                override fun canClose(inputString: String?): Boolean = true
            }
        )

        // A cancelled dialog yields null, so no request is built and nothing runs.
        newChartName ?: return null

        val chartDir = try {
            if (currentChart != null) {
                // Inside a chart, the new chart goes into its charts directory, which is created
                // under a write action when absent.
                WriteAction.compute<VirtualFile, IOException> {
                    currentChart.chartsDir ?: currentDir.createChildDirectory(null, "charts")
                }
            } else {
                currentDir
            }
        } catch (e: IOException) {
            // If creation failed but a `charts` directory exists anyway, it is used. Otherwise the
            // failure is logged, the user is notified and the action stops.
            currentDir.findChild("charts")
                ?.takeIf(VirtualFile::isDirectory) ?: run {
                log.warn("Couldn't create charts directory", e)

                KubernetesNotificationGroup.createNotification (
                    KubernetesBundle.message("HelmCreateChartAction.notification.title"),
                    KubernetesBundle.message("HelmCreateChartAction.notification.subtitle"),
                    KubernetesBundle.message("HelmCreateChartAction.mkdir.failure.message", currentDir.path),
                    NotificationType.ERROR
                ).notify(context.project)

                return null
            }
        }

        // `processOutput` later reads `workingDir` and `chartName` back from this request to
        // locate the created chart.
        return ExecutionRequest(
            helmCommand = helmCommand,
            workingDir = chartDir,
            chartName = newChartName
        )
    }

    /**
     * Always null, because this action targets a new chart rather than an existing one.
     */
    override fun getChart(file: VirtualFile): Chart? = null

}
