/*
 * Renders the chart that owns the current template file with `helm template --debug` and shows
 * that file's rendered output beside its source in a diff window. `isApplicable` and `getChart`
 * decide whether the action applies. `processOutput` then maps the file to its logical chart paths
 * and cuts each path's section out of Helm's stdout. It keeps only the paths that were found and
 * asks the user to pick one when several remain. The diff is opened on the UI thread through
 * `invokeLater`.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.diff.DiffContentFactoryEx
import com.intellij.diff.DiffManagerEx
import com.intellij.diff.contents.DiffContent
import com.intellij.diff.requests.ContentDiffRequest
import com.intellij.execution.process.ProcessOutput
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.helm.HelmExecutionManager.ExecutionRequest
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.kubernetesNotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.yaml.YAMLFileType

class HelmViewTemplateRenderAction : QuickHelmActionBase(KubernetesBundle.message("HelmViewTemplateRenderAction.task.title"), true) {

  /**
   * The same list instance is handed out on every `getHelmCommand` call.
   */
  private val helmCommand = listOf("template", "--debug")

  override fun getHelmCommand(): List<String> {
    return helmCommand
  }

  override fun isApplicable(context: ActionContext): Boolean {
    return getChart(context) != null &&
           Chart.isRenderableTemplateFile(context.currentFile.name)
  }

  /**
   * Takes the `topmostChart` of the chart that owns the file and rejects it when that chart has no
   * chart file, so `isApplicable` hides the action in that case.
   */
  override fun getChart(context: ActionContext): Chart? {
    return context.project.service<ChartManager>()
      .findChartByTemplateFile(context.currentFile)
      ?.topmostChart
      ?.takeIf { it.chartFile != null }
  }

  override fun processOutput(context: ActionContext, request: ExecutionRequest, processOutput: ProcessOutput) {
    // This list is mutable because it is later narrowed with `retainAll` and sorted in place.
    val fileRelPaths = convertToLogicalPaths(context.project, context.currentFile).toMutableList()
    if (fileRelPaths.isEmpty()) {
      log.warn("File ${context.currentFile} doesn't relate to any chart")
      return
    }

    val helmOutput = processOutput.stdout
    // Pairs each logical path with its rendered text and drops paths whose `# Source:` header does
    // not appear in stdout.
    val renderResults = fileRelPaths.mapNotNull { fileRelPath ->
      parseRenderedTemplate(fileRelPath, helmOutput)?.let {
        fileRelPath to it
      }
    }.toMap()

    // This copy is taken before narrowing so the warning can list every path that was searched.
    val searchedPaths = fileRelPaths.toList()
    fileRelPaths.retainAll(renderResults.keys)

    if (fileRelPaths.isEmpty()) {
      // With a non-zero exit code the method returns here without logging or notifying.
      if (processOutput.exitCode == 0) {
        log.warn("Couldn't parse rendered template for $searchedPaths from Helm's output")
        kubernetesNotificationGroup
          .createNotification(title = KubernetesBundle.message("HelmViewTemplateRenderAction.notification.title"),
                              content = KubernetesBundle.message("HelmViewTemplateRenderAction.no.result.message", context.currentFile.path),
                              type = NotificationType.WARNING)
          .setSubtitle(KubernetesBundle.message("HelmViewTemplateRenderAction.notification.subtitle"))
          .notify(context.project)
      }
      return
    }

    // Sorting fixes the order of the choices in the dialog and makes the alphabetically first path
    // the preselected default.
    fileRelPaths.sort()

    // One match skips the dialog. Otherwise the dialog runs on the UI thread and this call blocks
    // until it closes. A negative index from a cancelled dialog becomes null, and the elvis
    // operator then returns without showing anything.
    val fileRelPath = if (fileRelPaths.size == 1) fileRelPaths.first() else {
      invokeAndWaitIfNeeded {
        MessagesService.getInstance().showChooseDialog(
          context.project,
          null,
          KubernetesBundle.message("HelmViewTemplateRenderAction.select.context.dialog.text"),
          KubernetesBundle.message("HelmViewTemplateRenderAction.task.title"),
          fileRelPaths.toTypedArray(),
          fileRelPaths.first(),
          KubernetesIcons.Helm
        ).takeIf { it >= 0 }?.run { fileRelPaths[this] }
      }
    } ?: return

    // This cannot be null because `fileRelPaths` was narrowed to the keys of `renderResults`
    // before the choice was made.
    val renderResult = renderResults[fileRelPath]!!

    val diffManager = DiffManagerEx.getInstance()
    val contentFactory = DiffContentFactoryEx.getInstanceEx()
    val diffRequest = object : ContentDiffRequest() {
      private val leftContent = contentFactory.createFile(context.project, context.currentFile)
      // The rendered text lives in an in-memory YAML file with the template's name, and it is
      // marked read-only so that side of the diff cannot be edited.
      private val rightContent = contentFactory.createFile(context.project,
                                                           LightVirtualFile(context.currentFile.name, YAMLFileType.YML, renderResult).also {
                                                             it.isWritable = false
                                                           })

      override fun getTitle(): String {
        return KubernetesBundle.message("HelmViewTemplateRenderAction.diff.window.title", context.currentFile.path)
      }

      override fun getContents(): MutableList<DiffContent> {
        return mutableListOf(leftContent, rightContent)
      }

      override fun getContentTitles(): MutableList<String?> {
        return mutableListOf(KubernetesBundle.message("HelmViewTemplateRenderAction.diff.window.left.title"),
                             KubernetesBundle.message("HelmViewTemplateRenderAction.diff.window.right.title"))
      }
    }

    // The diff is queued on the UI thread instead of being shown from the calling thread.
    ApplicationManager.getApplication().invokeLater {
      diffManager.showDiff(context.project, diffRequest)
    }
  }

  /**
   * Uses only the second element of the pair from `ChartManager`, read under a read action. A null
   * result becomes an empty list, which `processOutput` treats as "not part of a chart".
   */
  private fun convertToLogicalPaths(project: Project, file: VirtualFile): Collection<String> {
    return runReadAction {
      project.service<ChartManager>().getLogicalPathsOfTemplateFile(file)?.second
    } ?: emptyList()
  }

  /**
   * Example: for path `c/templates/a.yaml` and output `---\n# Source: c/templates/a.yaml\nkind:
   * A\n---\n# Source: c/templates/b.yaml\n…`, the result is `kind: A\n`. The trailing newline in
   * the header stops `a.yaml` from matching `a.yaml.bak`. The last section runs to the end of the
   * output.
   */
  private fun parseRenderedTemplate(fileRelativePath: String, helmOutput: String): String? {
    val header = "# Source: $fileRelativePath\n"
    val indexOfHeader = helmOutput.indexOf(header)
    if (indexOfHeader < 0) {
      return null
    }

    val startIndex = indexOfHeader + header.length
    val endIndex = helmOutput.indexOf("---\n# Source: ", startIndex)

    // `indexOf` returns either -1 or a value no smaller than `startIndex`, so this test only tells
    // whether a next section exists.
    return if (endIndex >= startIndex) {
      helmOutput.substring(startIndex, endIndex)
    } else {
      helmOutput.substring(startIndex)
    }
  }

  companion object {
    private val log = Logger.getInstance(HelmViewTemplateRenderAction::class.java)
  }
}
