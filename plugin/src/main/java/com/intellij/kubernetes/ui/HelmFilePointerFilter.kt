/*
 * Turns file references in Helm console output into links that open the file in the editor. For
 * each line it takes the execution manager's last request and resolves that request's chart
 * directory under the working directory to a chart. It then keeps only the references that
 * findFile resolves inside that chart. Offsets are shifted from positions within the line to
 * positions in the whole text. Clicking a link opens the file and, when the output gives a row,
 * moves the caret there.
 */
package com.intellij.kubernetes.ui

import com.intellij.execution.filters.Filter
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.ui.FilePositionHyperlinkInfo.Companion.extractSubdirectoryFileHyperlinks
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

internal class HelmFilePointerFilter(private val project: Project) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    val request = project.service<HelmExecutionManager>().lastRequest ?: return null
    val chartDirName = request.chartDirName ?: return null
    // entireLength counts the text up to and including this line, so subtracting the line length
    // gives where the line starts; with entireLength 120 and a 20-character line the offset is
    // 100, and a match at 5..15 becomes 105..115.
    val lineOffset = entireLength - line.length
    // A working directory deleted since the request ran is no longer valid, so its children are
    // not looked up.
    if(!request.workingDir.isValid) return null
    val file = request.workingDir.findChild(chartDirName) ?: return null
    if(!file.isDirectory) return null
    // Lines get links only when the directory is known to ChartManager as a chart's base
    // directory.
    val chart = project.service<ChartManager>().findChartByBaseDir(file) ?: return null
    val items = extractSubdirectoryFileHyperlinks(line)
      .mapNotNull { hyperlinkInfo ->
        findFile(chart, hyperlinkInfo.filePath)?.let { target ->
          Filter.ResultItem(lineOffset + hyperlinkInfo.startPosition, lineOffset + hyperlinkInfo.endPosition) { project ->
            val editor = FileEditorManager.getInstance(project).openFile(target, true)
              .firstOrNull { it is TextEditor } as? TextEditor
            // Without a row the file just opens; when a row is present but no column, the caret
            // goes to column 0.
            hyperlinkInfo.row?.let { row ->
              editor?.editor?.let { editor ->
                editor.caretModel.moveToLogicalPosition(LogicalPosition(row, hyperlinkInfo.column?:0))
                // MAKE_VISIBLE scrolls only as far as needed to bring the caret into view.
                editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
              }
            }
          }
        }
      }
    // A line with no resolvable references still gets a Result, with an empty item list, not null.
    return Filter.Result(items)
  }
}

/**
 * Finds the file that Helm names in its output: either relative to the chart directory
 * (`templates/x.yaml`, as `helm lint` prints it) or starting with the chart directory name
 * (`mychart/templates/x.yaml`, as template errors print it). Directories are not linked.
 */
private fun findFile(chart: Chart, filePath: String): VirtualFile? {
  val baseDir = chart.baseDir
  // For base dir "mychart" and "mychart/templates/x.yaml", the prefix is stripped to
  // "templates/x.yaml" and looked up again; takeIf skips a repeat lookup when there was no prefix
  // to strip.
  val file = baseDir.findFileByRelativePath(filePath)
             ?: filePath.removePrefix(baseDir.name + "/").takeIf { it != filePath }?.let { baseDir.findFileByRelativePath(it) }
  return file?.takeIf { !it.isDirectory }
}
