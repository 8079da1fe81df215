/*
 * Renders a template with `helm template`, run on the topmost chart that contains it. The
 * template's section is then cut out of the standard output and shown beside the source file in a
 * read-only diff. The source path is made relative to the working directory, and subchart archive
 * segments are collapsed, so that it matches Helm's `# Source:` headers. When no matching section
 * is found, a warning is logged and the user is notified instead.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.diff.DiffContentFactoryEx
import com.intellij.diff.DiffManagerEx
import com.intellij.diff.contents.DiffContent
import com.intellij.diff.requests.ContentDiffRequest
import com.intellij.execution.process.ProcessOutput
import com.intellij.kubernetes.helm.HelmExecutionManager.ExecutionRequest
import com.intellij.kubernetes.helm.isChartsTemplateFile
import com.intellij.kubernetes.helm.isRenderableTemplateFile
import com.intellij.kubernetes.helm.model.Chart
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.KubernetesNotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.yaml.YAMLFileType
import java.nio.file.Paths

class HelmViewTemplateRenderAction : QuickHelmActionBase(KubernetesBundle.getText("HelmViewTemplateRenderAction.task.title")) {

  companion object {

    private val log = Logger.getInstance(HelmViewTemplateRenderAction::class.java)
  }

  private val helmCommand = listOf("template")

  /**
   * Matches `/charts/<name>[-<version>].tgz!/` or `.tar.gz!/` and captures the name lazily. The
   * version part must start with a digit and is optional: `/charts/db-1.0.tgz!/` and
   * `/charts/db.tgz!/` both capture `db`.
   */
  private val tgzRegex = """/charts/([^/]+?)(?:-\d[^/]*)?\.t(?:ar\.)?gz!/""".toRegex()

  override fun getHelmCommand(): List<String> {
    return helmCommand
  }

  override fun isApplicable(context: ActionContext): Boolean {
    return context.currentFile.isChartsTemplateFile() && context.currentFile.name.isRenderableTemplateFile()
  }

  override fun getChart(file: VirtualFile): Chart? {
    if (!file.isChartsTemplateFile()) return null
    // Returns null for files outside a chart's templates; otherwise rendering starts from the
    // outermost chart.
    return Chart.getChartByTemplateFile(file)?.topmostChart
  }

  override fun processOutput(context: ActionContext, request: ExecutionRequest, processOutput: ProcessOutput) {
    val fileRelPath = convertToInChartPath(context.currentFile, request.workingDir)

    // `renderResult` is null when no `# Source:` header matches the relative path.
    val renderResult = parseRenderedTemplate(fileRelPath, processOutput.stdout)
    if (renderResult == null) {
      log.warn("Couldn't parse rendered template for $fileRelPath from Helm's output")

      val notification = KubernetesNotificationGroup.createNotification(
        "Kubernetes",
        "Rendering Helm templates",
        KubernetesBundle.getText("HelmViewTemplateRenderAction.no.result.message", context.currentFile.path),
        NotificationType.WARNING
      )
      notification.notify(context.project)

      return
    }

    val diffManager = DiffManagerEx.getInstance()
    val contentFactory = DiffContentFactoryEx.getInstanceEx()

    // The `!!` asserts that the factory returned content; it throws otherwise.
    val leftContent = contentFactory.createFile(context.project, context.currentFile)!!
    // An in-memory YAML file that is marked non-writable, so the rendered side of the diff cannot
    // be edited.
    val resultFile = LightVirtualFile(context.currentFile.name, YAMLFileType.YML, renderResult)
      .apply { isWritable = false }
    val rightContent = contentFactory.createFile(context.project, resultFile)!!

    val diffRequest = object : ContentDiffRequest() {

      override fun getTitle(): String {
        return KubernetesBundle.getText("HelmViewTemplateRenderAction.diff.window.title", context.currentFile.path)
      }

      override fun getContents(): List<DiffContent> {
        // The order matches `getContentTitles`: the source on the left, the rendered result on the
        // right.
        return mutableListOf(leftContent, rightContent)
      }

      override fun getContentTitles(): List<String> {
        return mutableListOf(
          KubernetesBundle.getText("HelmViewTemplateRenderAction.diff.window.left.title"),
          KubernetesBundle.getText("HelmViewTemplateRenderAction.diff.window.right.title")
        )
      }
    }

    // Showing the diff is queued onto the event dispatch thread.
    ApplicationManager.getApplication().invokeLater { diffManager.showDiff(context.project, diffRequest) }
  }

  private fun convertToInChartPath(file: VirtualFile, workingDir: VirtualFile): String {
    // `toSystemIndependentName` turns separators into `/`, which both the regex and the `#
    // Source:` header comparison rely on.
    val interimPath = FileUtil.toSystemIndependentName(
      Paths.get(workingDir.path).relativize(Paths.get(file.path)).toString())
    // E.g. "web/charts/db-1.0.tgz!/templates/svc.yaml" becomes "web/charts/db/templates/svc.yaml",
    // the archive segment being replaced by the subchart name.
    return interimPath.replace(tgzRegex, "/charts/$1/")
  }

  /**
   * Example: for the path `web/templates/a.yaml`, the output `# Source:
   * web/templates/a.yaml\nkind: A\n---\n# Source: web/templates/b.yaml\n...` yields `kind: A\n`.
   * The trailing newline in the header stops a path from matching a longer one that begins the
   * same way.
   */
  private fun parseRenderedTemplate(fileRelativePath: String, helmOutput: String): String? {
    // rendered templates are each prepended by a tag and a comment denoting the source file
    val header = "# Source: $fileRelativePath\n"

    val indexOfHeader = helmOutput.indexOf(header)
    if (indexOfHeader < 0) return null

    val indexOfResult = indexOfHeader + header.length
    // The next section starts with `---` followed by its own `# Source:` line; that is where this
    // section ends.
    val indexOfTail = helmOutput.indexOf("""---
# Source: """, indexOfResult)

    // `indexOf` from `indexOfResult` returns either -1 or a value at least that large, so this
    // test only asks whether a following section exists. Without one, the result runs to the end
    // of the output.
    return if (indexOfTail >= indexOfResult) {
      helmOutput.substring(indexOfResult, indexOfTail)
    } else {
      helmOutput.substring(indexOfResult)
    }
  }
}
