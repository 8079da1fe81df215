/*
 * Models a Helm chart as the directory that holds its Chart.yaml, and finds the values,
 * requirements, templates and charts entries lazily from that base dir. It navigates both ways:
 * down into sub-charts stored as plain folders or as tgz archives opened through TgzFileSystem,
 * and up to the enclosing chart by finding a "charts" parent, either directly or through the local
 * tgz behind an archive root. The companion factories turn a related file, PSI element or template
 * into a Chart, and all of them end in createByBaseDir, which returns null when no Chart.yaml is
 * found. Equality and hashing use only baseDir.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.findChartYaml
import com.intellij.kubernetes.helm.findRequirementsYaml
import com.intellij.kubernetes.helm.findValuesYaml
import com.intellij.kubernetes.helm.tgz.TgzFileSystem
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ContentIterator
import com.intellij.openapi.util.Comparing
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem
import com.intellij.pom.PomTargetPsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager

/**
 * Represents a Helm chart - a folder having definition file Chart.yaml.
 *
 * Can be created from any chart related file.
 *
 * Sub-charts are kept in the "charts" folder of a chart, either as plain folders
 * or as packaged dependencies in tgz files:
 *   A/charts/B/.../Chart.yaml + values.yaml + requirements.yaml
 *   A/charts/B-0.1.0.tgz=>B-0.1.0/.../Chart.yaml + values.yaml + requirements.yaml
 */
class Chart private constructor(val chartFile: VirtualFile) {

  val baseDir: VirtualFile = chartFile.parent

  val name by lazy { baseDir.name }

  val valuesFile by lazy { findValuesYaml(baseDir) }

  val requirementsFile by lazy { findRequirementsYaml(baseDir) }

  private val templatesDir by lazy {
    baseDir.findChild("templates")?.takeIf { it.isDirectory }
  }

  val chartsDir by lazy {
    baseDir.findChild("charts")?.takeIf {
      it.isDirectory
    }
  }

  /**
   * True when the base dir lies inside an archive file system, that is, when the chart was reached
   * inside a tgz dependency.
   */
  val isDependency = baseDir.fileSystem is ArchiveFileSystem

  /**
   * A directory contributes its own name, while a tgz contributes the name of the first directory
   * inside its root, which is the same name getSubChart later matches against. Any other file is
   * skipped, and a missing charts dir yields an empty list.
   */
  fun getSubChartNames(): Collection<String> =
    chartsDir?.children?.mapNotNull { file: VirtualFile ->
      if (file.isDirectory) {
        // regular sub-chart dir
        file.name
      } else if (TgzFileSystem.isCorrectFile(file)) {
        // packaged dependency
        getTopDirFromTgz(file)?.name
      } else {
        null
      }
    }.orEmpty()


  /**
   * If the chart is in "charts" dir of another chart, return that chart, null otherwise
   */
  fun getSuperChart(): Chart? {
    val parent = baseDir.parent
    // Plain case: for base dir A/charts/B the parent is "charts", so the super chart is built from
    // A, or is null if A has no Chart.yaml.
    return if (Comparing.equal(parent?.nameSequence, "charts")) { // might be a regular chart
      val superBaseDir = parent!!.parent
      if (superBaseDir != null) {
        createByBaseDir(superBaseDir)
      } else null
    } else if (parent != null
               && parent.parent == null) {
      // Archive case: a parent with no parent of its own is treated as an archive root and mapped
      // back to its tgz file, so A/charts/B-0.1.0.tgz leads to A.
      val localArchiveByRoot = TgzFileSystem.getLocalArchiveByRoot(parent)
      if (localArchiveByRoot != null) {
        // might be chart inside dependency
        val grandParent = localArchiveByRoot.parent
        if (Comparing.equal(grandParent?.nameSequence, "charts")) {
          val superBaseDir = grandParent!!.parent
          superBaseDir?.let { createByBaseDir(it) }
        } else null
      } else null
    } else null
  }

  /**
   * Recurses upward until getSuperChart returns null, and returns the last chart reached.
   */
  fun getTopmostChart(): Chart =
    getSuperChart()?.getTopmostChart() ?: this

  /**
   * A matching plain sub-directory wins. Otherwise each tgz is opened in turn, and the first one
   * whose top directory has the requested name is returned.
   */
  fun getSubChart(name: String): Chart? =
    chartsDir?.findChild(name)?.takeIf { it.isDirectory }?.let { createByBaseDir(it) }
    ?: chartsDir?.children?.filter {
      TgzFileSystem.isCorrectFile(it)
    }?.mapNotNull {
      getChartFromDependency(it)
    }?.firstOrNull {
      it.name == name
    }

  fun isDefinitionFile(file: VirtualFile): Boolean =
    file == chartFile || file == valuesFile

  /**
   * Resolves a path relative to the chart base dir.
   * A path starting with "charts/" is resolved inside the named sub-chart,
   * e.g. "charts/my-svc/templates/ingress.yaml" is "templates/ingress.yaml" of sub-chart "my-svc".
   */
  fun findFileByRelativeAbstractPath(relativeAbstractPath: String): VirtualFile? {
    val chartsPrefix = "charts/"
    if (relativeAbstractPath.startsWith(chartsPrefix)) {
      val subchartPath = StringUtil.trimStart(relativeAbstractPath, chartsPrefix)
      val indexOfSlash = subchartPath.indexOf('/')
      // Requires a non-empty sub-chart name followed by a slash, so "charts/my-svc" with no
      // further path returns null.
      if (indexOfSlash > 0) {
        val subchartName = subchartPath.substring(0, indexOfSlash)
        val subChart = getSubChart(subchartName)
        subChart?.let {
          // The +1 skips the slash, and the recursive call resolves nested paths such as
          // "charts/a/charts/b/values.yaml".
          val pathInSubChart = subchartPath.substring(subchartName.length + 1)
          return it.findFileByRelativeAbstractPath(pathInSubChart)
        }
      }
      return null
    } else {
      return baseDir.findFileByRelativePath(relativeAbstractPath)
    }
  }

  fun getAllTemplateFiles(): Collection<VirtualFile> {
    val dir = templatesDir ?: return emptyList()
    val templateFiles = mutableListOf<VirtualFile>()
    // The null filter visits every descendant, and returning true keeps the walk going. Only files
    // are collected, never directories.
    VfsUtilCore.iterateChildrenRecursively(dir, null, ContentIterator { child ->
      if (!child.isDirectory) templateFiles.add(child)
      true
    })
    return templateFiles
  }

  /**
   * The PSI file of Chart.yaml is looked up and passed to the model provider even when findFile
   * returns null.
   */
  fun getModel(project: Project) =
    HelmModelProvider.getInstance().getModelByChartFile(PsiManager.getInstance(project).findFile(chartFile))

  override fun toString() = "Chart: $baseDir"

  override fun equals(other: Any?): Boolean {
    return when {
      this === other -> true
      javaClass != other?.javaClass -> false
      this.baseDir != (other as Chart).baseDir -> false
      else -> true
    }
  }

  override fun hashCode(): Int {
    return baseDir.hashCode()
  }

  companion object {
    /**
     * An invalid file yields null. A directory is tried as a base dir. Any other file is first
     * tried as a template, then its parent is tried as a base dir, which covers Chart.yaml and
     * values.yaml.
     */
    fun createByRelatedFile(file: VirtualFile): Chart? =
      if (!file.isValid) null
      else if (file.isDirectory) {
        createByBaseDir(file)
      } else {
        file.parent ?: return null
        getChartByTemplateFile(file) ?: createByBaseDir(file.parent)
      }

    fun createByBaseDir(baseDir: VirtualFile): Chart? =
      findChartYaml(baseDir)?.let { Chart(it) }

    fun getChartByDefiningElement(element: PsiElement): Chart? =
      if (element is PomTargetPsiElement) {
        (element.target as? ChartPomTarget)?.chart
      } else {
        // A non-POM element resolves only when its file is the Chart.yaml or values file of the
        // chart in its own directory, so template elements yield null here.
        element.containingFile?.originalFile?.virtualFile?.let { vf ->
          vf.parent?.let { parent ->
            createByBaseDir(parent)?.let {
              if (it.isDefinitionFile(vf)) it else null
            }
          }
        }
      }

    fun getChartByTemplateElement(element: PsiElement): Chart? =
      element.containingFile?.originalFile?.virtualFile?.let { getChartByTemplateFile(it) }

    fun getChartByTemplateFile(templateFile: VirtualFile): Chart? =
      if (templateFile.isDirectory) {
        null
      } else {
        findChartByTemplateFileOrDir(templateFile)
      }

    private fun findChartByTemplateFileOrDir(templateFile: VirtualFile): Chart? {
      // find "templates" dir
      val templatesDir = VfsUtilCore.findContainingDirectory(templateFile, "templates") ?: return null
      // go one dir up and try it as the chart base dir, otherwise search further up
      val chartDir = templatesDir.parent ?: return null
      // If the directory above "templates" holds no Chart.yaml, the search restarts from it. For
      // A/templates/x/templates/t.yaml, where x has no Chart.yaml, the search reaches A.
      return createByBaseDir(chartDir) ?: findChartByTemplateFileOrDir(chartDir)
    }


    fun getChartFromDependency(depFile: VirtualFile): Chart? {
      val topDir = getTopDirFromTgz(depFile) ?: return null
      return createByBaseDir(topDir)
    }

    /**
     * Iterates over the top chart and recursively over all its dependency (sub-)charts
     */
    fun forAllCharts(topChart: Chart, process: (Chart) -> Boolean): Boolean {
      // A false result from process stops the whole walk and is returned unchanged. Sub-charts are
      // visited depth-first in getSubChartNames order, and names that cannot be resolved are
      // dropped.
      if (process(topChart)) {
        topChart.getSubChartNames().mapNotNull {
          topChart.getSubChart(it)
        }.forEach {
          if (!forAllCharts(it, process)) {
            return false
          }
        }
        return true
      }
      return false
    }

    /**
     * Null when the archive root cannot be found or contains no directory.
     */
    private fun getTopDirFromTgz(tgz: VirtualFile): VirtualFile? =
      TgzFileSystem.findRootByLocalArchive(tgz)?.children?.firstOrNull { it.isDirectory }
  }
}
