/*
 * Renders a Helm chart template with `helm template` and shows the rendered YAML next to the
 * source in a diff window. The action applies only to renderable templates inside a chart, and it
 * runs Helm against the outermost chart that contains the file. Once the quick command finishes,
 * processOutput turns the file's path into the path Helm prints and cuts that file's section out
 * of stdout. If no section is found, it posts a warning notification. Otherwise it opens a
 * read-only, in-memory YAML copy in a diff.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.diff.DiffContentFactoryEx
import com.intellij.diff.DiffManagerEx
import com.intellij.diff.contents.DiffContent
import com.intellij.diff.contents.FileContent
import com.intellij.diff.requests.ContentDiffRequest
import com.intellij.execution.process.ProcessOutput
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.helm.isChartsTemplateFile
import com.intellij.kubernetes.helm.isRenderableTemplateFile
import com.intellij.kubernetes.helm.model.Chart
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.kubernetesNotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.yaml.YAMLFileType
import java.nio.file.Paths

class HelmViewTemplateRenderAction : QuickHelmActionBase(KubernetesBundle.message("HelmViewTemplateRenderAction.task.title")) {

    /**
     * Helm subcommand the base action runs. Its stdout holds every rendered manifest, each after a
     * "# Source: <path>" header that parseRenderedTemplate looks for.
     */
    override val helmCommand: List<String> = listOf("template")

    /**
     * Turns a path inside a packed subchart, such as "mychart/charts/sub-1.0.tgz!/templates/a.yaml",
     * into "mychart/charts/sub/templates/a.yaml"; the archive name becomes the subchart name.
     */
    private val tgzRegex = """/charts/([^/]+?)(?:-\d[^/]*)?\.t(?:ar\.)?gz!/""".toRegex()

    companion object {
        private val log = Logger.getInstance(HelmViewTemplateRenderAction::class.java)
    }

    override fun isApplicable(context: ActionContext): Boolean {
        val file = context.currentFile
        return isChartsTemplateFile(file) && isRenderableTemplateFile(file.name)
    }

    override fun getChart(file: VirtualFile): Chart? =
        if (isChartsTemplateFile(file))
            /**
             * A subchart template is rendered through its outermost chart, so Helm's output names
             * it under that chart's "charts/<name>/" folder, which convertToInChartPath
             * reproduces.
             */
            Chart.getChartByTemplateFile(file)?.topmostChart
        else
            null

    override fun processOutput(
        context: ActionContext,
        request: HelmExecutionManager.ExecutionRequest,
        processOutput: ProcessOutput
    ) {
        // This path must match Helm's header text exactly; any difference makes
        // parseRenderedTemplate return null and leads to the warning below.
        val fileRelPath = convertToInChartPath(context.currentFile, request.workingDir)
        val renderResult = parseRenderedTemplate(fileRelPath, processOutput.stdout)
        if (renderResult == null) {
            log.warn("Couldn't parse rendered template for $fileRelPath from Helm's output")
            kubernetesNotificationGroup
                .createNotification(
                    KubernetesBundle.message("HelmViewTemplateRenderAction.notification.title"),
                    KubernetesBundle.message("HelmViewTemplateRenderAction.notification.subtitle"),
                    KubernetesBundle.message("HelmViewTemplateRenderAction.no.result.message", context.currentFile.path),
                    NotificationType.WARNING)
                .notify(context.project)
        } else {
            val diffManager = DiffManagerEx.getInstance()
            val contentFactory = DiffContentFactoryEx.getInstanceEx()
            val leftContent: FileContent = contentFactory.createFile(context.project, context.currentFile)!!
            // The in-memory file keeps the source file's name and is typed as YAML. The next line
            // makes it read-only so the rendered side of the diff can't be edited.
            val file = LightVirtualFile(context.currentFile.name, YAMLFileType.YML, renderResult)
            file.isWritable = false
            val rightContent: FileContent = contentFactory.createFile(context.project, file)!!
            val diffRequest = object : ContentDiffRequest() {
                override fun getTitle(): String? = KubernetesBundle.message("HelmViewTemplateRenderAction.diff.window.title", context.currentFile.path)
                override fun getContents() = mutableListOf<DiffContent>(leftContent, rightContent)
                override fun getContentTitles() = mutableListOf(KubernetesBundle.message("HelmViewTemplateRenderAction.diff.window.left.title"),
                    KubernetesBundle.message("HelmViewTemplateRenderAction.diff.window.right.title"))
            }
            // invokeLater queues the diff window on the event dispatch thread, whichever thread
            // calls processOutput.
            ApplicationManager.getApplication().invokeLater {
                diffManager.showDiff(context.project, diffRequest)
            }
        }
    }

    private fun convertToInChartPath(file: VirtualFile, workingDir: VirtualFile): String {
        // For example, working dir "/p" and file "/p/mychart/templates/a.yaml" give
        // "mychart/templates/a.yaml". System separators are turned into "/" to match Helm's
        // headers.
        var interimPath = FileUtil.toSystemIndependentName(Paths.get(workingDir.path).relativize(Paths.get(file.path)).toString())
        // "$1" keeps only the captured subchart name, for both ".tgz" and ".tar.gz" archives.
        interimPath = interimPath.replace(tgzRegex, "/charts/$1/")
        return interimPath
    }

    private fun parseRenderedTemplate(fileRelativePath: String, helmOutput: String): String? {
        // The trailing newline stops "templates/a.yaml" from matching the header of a longer name
        // such as "templates/a.yaml2".
        val header = "# Source: $fileRelativePath\n"
        val indexOfHeader = helmOutput.indexOf(header)
        if (indexOfHeader < 0) return null
        val startIndex = indexOfHeader + header.length
        // The section ends where the next manifest's separator and header begin, so the returned
        // text carries no trailing "---".
        val endIndex = helmOutput.indexOf("---\n# Source: ", startIndex)
        // indexOf gives -1 when no later header exists, which is below startIndex, so the last
        // section runs to the end of the output.
        return if (endIndex < startIndex)
            helmOutput.substring(startIndex)
        else
            helmOutput.substring(startIndex, endIndex)
    }
}
