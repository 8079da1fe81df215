package com.intellij.kubernetes.helm.chart

import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.tgz.TgzFileSystem
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds the Helm chart that a file or PSI element belongs to. A chart is one instance per base dir
 * until a file or the PSI of the project changes.
 */
@Service(Service.Level.PROJECT)
class ChartManager(val project: Project) {

  private val charts: ConcurrentHashMap<VirtualFile, Chart>
    get() = CachedValuesManager.getManager(project).getCachedValue(project) {
      CachedValueProvider.Result.create(ConcurrentHashMap<VirtualFile, Chart>(),
                                        PsiModificationTracker.MODIFICATION_COUNT, VirtualFileManager.getInstance())
    }

  private fun getChart(chartPresence: ChartPresence): Chart =
    charts.computeIfAbsent(chartPresence.baseDir) { Chart.create(this, chartPresence) }

  /**
   * The chart whose base dir this is: it holds a Chart.yaml, or a custom chart support takes it
   * for a chart.
   */
  fun findChartByBaseDir(baseDir: VirtualFile): Chart? =
    ChartLocator.instance().locateChartByChartDir(baseDir)?.let { getChart(it) }

  /**
   * The chart packed in a dependency archive (charts/B-0.1.0.tgz): the first directory at the
   * archive root.
   */
  fun findChartFromDependency(archiveFile: VirtualFile): Chart? =
    TgzFileSystem.findRootByLocalArchive(archiveFile)?.children?.firstOrNull { it.isDirectory }?.let { findChartByBaseDir(it) }

  /**
   * The chart of a file under a templates dir of the chart; null for a directory.
   */
  fun findChartByTemplateFile(templateFile: VirtualFile): Chart? =
    if (templateFile.isDirectory) null else ChartLocator.instance().locateChartByTemplateFileOrDir(templateFile)?.let { getChart(it) }

  fun findChartByTemplateElement(element: PsiElement): Chart? =
    element.getVfsFile()?.let { findChartByTemplateFile(it) }

  /**
   * The chart defined by the file of the element: its Chart.yaml or one of its values files.
   */
  fun findChartByDefinitionElement(element: PsiElement): Chart? {
    val file = element.getVfsFile() ?: return null
    return if (Chart.isChartFile(file)) file.parent?.let { findChartByBaseDir(it) }
    else ChartLocator.instance().locateChartByValuesFile(file)?.let { getChart(it) }
  }

  /**
   * The chart whose metadata (Chart.yaml, or requirements.yaml of a v1 chart) holds the element.
   */
  fun findChartByMetadataElement(element: PsiElement): Chart? {
    val file = element.getVfsFile() ?: return null
    return if (Chart.isChartFile(file) || Chart.isRequirementsFile(file)) file.parent?.let { findChartByBaseDir(it) } else null
  }

  /**
   * The chart of any file of it: a base dir, a template, or a file beside Chart.yaml.
   */
  fun findChartByRelatedFile(file: VirtualFile): Chart? =
    when {
      !file.isValid -> null
      file.isDirectory -> findChartByBaseDir(file)
      else -> findChartByTemplateFile(file) ?: file.parent?.let { findChartByBaseDir(it) }
    }

  /**
   * The topmost chart of a template file and the paths under which Helm renders the file from it
   * (the `# Source:` headers of `helm template`), e.g. `top/charts/db/templates/a.yaml`; a
   * subchart that the chart above lists under several aliases gives one path for each.
   */
  fun getLogicalPathsOfTemplateFile(templateFile: VirtualFile): Pair<Chart, Collection<String>>? {
    val chart = findChartByTemplateFile(templateFile) ?: return null
    val pathInChart = VfsUtilCore.getRelativePath(templateFile, chart.baseDir) ?: return null
    return chart.topmostChart to getLogicalPaths(chart).map { "$it/$pathInChart" }
  }

  private fun getLogicalPaths(chart: Chart): List<String> {
    val superChart = chart.superChart ?: return listOf(chart.name)
    val names = superChart.dependencies.filterValues { it.chart == chart }.keys.ifEmpty { setOf(chart.name) }
    return getLogicalPaths(superChart).flatMap { superChartPath -> names.map { "$superChartPath/charts/$it" } }
  }
}
