/*
 * Watches file-system and PSI changes around Helm charts and reacts when a change touches a
 * chart's values, requirements or chart files, a "charts" directory or a "templates" directory.
 * Its reactions are to restart highlighting of values files across the chart tree, reparse
 * template files and bump valuesModificationTracker. The constructor registers both listeners
 * against parentDisposable, so they live exactly as long as it does. File-system events are turned
 * into removed/created calls that carry the old parent or old name, while PSI edits to YAML files
 * go through createRelatedChart and invalidateHighlighting. Charts are looked up by base directory
 * through the project's ChartManager.
 */
package com.intellij.kubernetes.helm

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.Chart.Companion.isChartYamlName
import com.intellij.kubernetes.helm.chart.Chart.Companion.isRequirementsYamlName
import com.intellij.kubernetes.helm.chart.Chart.Companion.isValuesYamlName
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Comparing
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileMoveEvent
import com.intellij.openapi.vfs.VirtualFilePropertyEvent
import com.intellij.openapi.vfs.impl.BulkVirtualFileListenerAdapter
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiTreeChangeAdapter
import com.intellij.psi.PsiTreeChangeEvent
import org.jetbrains.yaml.psi.YAMLFile

class ChartsModificationListener(private val project: Project, parentDisposable: Disposable) : PsiTreeChangeAdapter(), VirtualFileListener {

  /**
   * Its count rises on every triggerModification call, so anything computed against it becomes
   * stale after a relevant chart change.
   */
  val valuesModificationTracker: ModificationTracker = SimpleModificationTracker()

  init {
    PsiManager.getInstance(project).addPsiTreeChangeListener(this, parentDisposable)
    val connection = project.messageBus.connect(parentDisposable)
    // The adapter splits bulk VFS events into the per-file VirtualFileListener callbacks below.
    connection.subscribe(VirtualFileManager.VFS_CHANGES, BulkVirtualFileListenerAdapter(this))
  }

  override fun fileCreated(event: VirtualFileEvent) {
    created(null, null, event.file)
  }

  override fun beforeFileDeletion(event: VirtualFileEvent) {
    // This runs before deletion, so the parent and name are still readable; a file without a
    // parent is ignored.
    event.file.parent?.let { removed(it, event.file) }
  }

  override fun fileMoved(event: VirtualFileMoveEvent) {
    // A move is handled as a removal followed by a creation, and created receives the old parent
    // so it can check whether the templates directory came from a chart.
    removed(event.oldParent, event.file)
    created(event.oldParent, null, event.file)
  }

  override fun propertyChanged(event: VirtualFilePropertyEvent) {
    // Only real renames count; passing the old name lets created notice a directory renamed away
    // from "charts" or "templates".
    if (event.propertyName == VirtualFile.PROP_NAME && event.oldValue != event.newValue) {
      val parent = event.file.parent ?: return
      (event.oldValue as? String)?.let { name ->
        removed(parent, name, event.file.isDirectory)
        created(parent, name, event.file)
      }
    }
  }

  override fun childAdded(event: PsiTreeChangeEvent) {
    processPsiTreeChange(event)
  }

  override fun childRemoved(event: PsiTreeChangeEvent) {
    processPsiTreeChange(event)
  }

  override fun childReplaced(event: PsiTreeChangeEvent) {
    processPsiTreeChange(event)
  }

  override fun childMoved(event: PsiTreeChangeEvent) {
    processPsiTreeChange(event)
  }

  override fun childrenChanged(event: PsiTreeChangeEvent) {
    processPsiTreeChange(event)
  }

  private fun processPsiTreeChange(event: PsiTreeChangeEvent) {
    // Only YAML files are handled, and the chart is the one whose base directory is the file's
    // parent.
    event.file?.let { it as? YAMLFile }?.getVfsFile()
      ?.let { vfsFile -> createRelatedChart(vfsFile)?.let { invalidateHighlighting(it, vfsFile) } }
  }

  private fun removed(parent: VirtualFile, file: VirtualFile) {
    removed(parent, file.nameSequence, file.isDirectory)
  }

  private fun removed(parent: VirtualFile, fileName: CharSequence, isDirectory: Boolean) {
    val grandParent = parent.parent

    if (isDirectory) {
      // Example: removing X/charts/sub gives parent "charts", so chart X is invalidated; removing
      // X/charts gives fileName "charts", so chart X is also invalidated.
      val relatedChartDir = if (Comparing.equal(parent.nameSequence, "charts")) grandParent
                            else if (Comparing.equal(fileName, "charts")) parent
                            else null
      relatedChartDir?.let { findChartByBaseDir(it) }?.let { invalidateHighlighting(it, null) }
    }
    else {
      if (isChartYamlName(fileName)) {
        // A Chart.yaml removed from X/charts/sub invalidates chart X; templates beside it are
        // reparsed in every case.
        if (Comparing.equal(grandParent?.nameSequence, "charts")) {
          grandParent?.parent?.let { findChartByBaseDir(it) }?.let { invalidateHighlighting(it, null) }
        }
        parent.findChild("templates")?.let { if (it.isDirectory) reparseFilesInDir(it) }
      }
      else if (isValuesYamlName(fileName) || isRequirementsYamlName(fileName)) {
        findChartByBaseDir(parent)?.let { invalidateHighlighting(it, null) }
      }
    }
  }

  private fun created(oldParent: VirtualFile?, oldName: String?, file: VirtualFile) {
    file.also { current ->
      val parent = current.parent

      if (current.isDirectory) {
        // This covers a directory created as, or renamed to or from, "charts"; after a rename away
        // from "charts", each child that is a chart base directory is invalidated too.
        if (Comparing.equal(current.nameSequence, "charts") || (oldName == "charts")) {
          parent ?: return

          findChartByBaseDir(parent)?.let { invalidateHighlighting(it, null) }

          if (oldName == "charts") {
            current.children.mapNotNull { findChartByBaseDir(it) }.forEach { invalidateHighlighting(it, null) }
          }
        }
        else if (Comparing.equal(current.nameSequence, "templates") || (oldName == "templates")) {
          // only reparse when the templates directory belongs to a chart
          oldParent?.let { findChartByBaseDir(it) }
          ?: parent?.let { findChartByBaseDir(it) }
          ?: return

          // Reached only when the old or current parent is a chart base directory.
          reparseFilesInDir(current)
        }
        else {
          // Any other directory may itself be a chart base directory, such as a subchart moved
          // into place.
          findChartByBaseDir(current)?.let { invalidateHighlighting(it, null) }
        }
      }
      else {
        parent?.also { current ->
          if (Comparing.equal(current.nameSequence, "templates") && oldParent != null) {
            val runnable = object : Runnable {
              override fun run() {
                PsiDocumentManager.getInstance(project).reparseFiles(listOf(file), true)
              }
            }

            ApplicationManager.getApplication().invokeLater(runnable)
          }
          else {
            val relatedChart = findChartByBaseDir(current) ?: return

            // A new Chart.yaml affects the whole chart and its templates; other files are left to
            // invalidateHighlighting to sort by kind.
            if (file == relatedChart.chartFile) {
              invalidateHighlighting(relatedChart, null)
              current.findChild("templates")?.let { if (it.isDirectory) reparseFilesInDir(it) }
            }
            else {
              invalidateHighlighting(relatedChart, file)
            }
          }
        }
      }
    }
  }

  private fun findChartByBaseDir(dir: VirtualFile): Chart? = project.service<ChartManager>().findChartByBaseDir(dir)

  private fun createRelatedChart(file: VirtualFile): Chart? {
    val parent = file.parent
    // A directory may be a chart base itself; a file belongs to the chart based at its parent.
    return if (file.isDirectory) findChartByBaseDir(file)
    else if (parent != null) findChartByBaseDir(parent)
    else null
  }

  private fun invalidateHighlighting(relatedChart: Chart, file: VirtualFile?) {
    // A null file means the whole chart changed; values or requirements files restart highlighting
    // from the topmost chart down, Chart.yaml only bumps the tracker, and any other file does
    // nothing.
    if (file == null || (file in relatedChart.availableValuesFiles) || (file == relatedChart.requirementsFile)) {
      invalidateHighlightingRecursively(relatedChart.topmostChart)
      triggerModification()
    }
    else if (file == relatedChart.chartFile) {
      triggerModification()
    }
  }

  private fun reparseFilesInDir(dir: VirtualFile) {
    dir.children?.also { children ->
      val files = children.toList()
      val runnable = object : Runnable {
        override fun run() {
          PsiDocumentManager.getInstance(project).reparseFiles(files, true)
        }
      }
      val application = ApplicationManager.getApplication()
      // Tests reparse synchronously, and elsewhere the reparse is deferred; the tracker is bumped
      // right away, before a deferred reparse runs.
      if (application.isUnitTestMode) {
        runnable.run()
      }
      else {
        ApplicationManager.getApplication().invokeLater(runnable)
      }
      triggerModification()
    }
  }

  private fun triggerModification() {
    (valuesModificationTracker as SimpleModificationTracker).incModificationCount()
  }

  private fun invalidateHighlightingRecursively(chart: Chart) {
    // The daemon is restarted for each values file that has a PSI file, then the walk recurses
    // depth-first into subcharts.
    chart.availableValuesFiles.forEach { vfsFile ->
      PsiManager.getInstance(project).findFile(vfsFile)?.also { psiFile ->
        DaemonCodeAnalyzer.getInstance(project).restart(psiFile)
      }
    }
    chart.subCharts.forEach { invalidateHighlightingRecursively(it) }
  }

}
