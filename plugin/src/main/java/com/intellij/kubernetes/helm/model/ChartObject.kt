/*
 * Presents a Helm chart itself as a HelmObject. Its declaration is a PSI wrapper around a
 * ChartPomTarget for the chart. Its secondary elements collect the other places that spell the
 * chart's name: the name value in its chart file, matching dependency names in the parent chart,
 * and the base directory when that directory's name equals the chart name. The function,
 * deprecated, overridable and required flags are fixed at false, and renaming is allowed only for
 * charts that were not downloaded.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.get
import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Comparing
import com.intellij.pom.references.PomService
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLValue

internal class ChartObject(override val chart: Chart) : HelmObject, ChartPointingObject {
  private val isFunction = false
  private val isDeprecated = false
  private val isOverridable = false
  private val isRequired = false
  override val mustHaveValueDefinition = false
  private val project = chart.project
  override val declarationElements: Collection<PsiElement> = listOf(PomService.convertToPsi(project, ChartPomTarget(chart.name, chart.rootPathInChart, chart)))
  /**
   * Built lazily on first access because it reads PSI from the chart file and the super chart;
   * after that the stored list is reused.
   */
  override val secondaryElements: Collection<PsiElement> by lazy {
    val chartNameElement: YAMLValue? = findChartNameKeyValue(project, chart)?.value
    // Dependencies are matched on both this chart's name and its version. Entries with no name
    // value are dropped, and a chart with no super chart adds nothing.
    val dependencyNameElements = chart.superChart
      ?.getDependenciesByChartNameAndVersion(chart.name, chart.info?.version)
      ?.mapNotNull { dependency ->
        dependency.element?.let { it["name"] }
      }.orEmpty()
    // A chart named web in a directory called web-chart adds no directory element.
    val chartDirectoryElement = PsiManager.getInstance(project).findDirectory(chart.baseDir)?.takeIf {
      Comparing.equal(chart.baseDir.nameSequence, chart.name)
    }
    listOfNotNull(chartNameElement) + dependencyNameElements + listOfNotNull(chartDirectoryElement)
  }
  private val isRenameable = !chart.isDownloaded
  override val names: Set<String> = chart.dependencies.keys

  override val name get() = chart.name
  override val description get() = "Chart \"$name\""
  override fun isFunction() = isFunction
  override fun isDeprecated() = isDeprecated
  override fun isOverridable() = isOverridable
  override fun isRequired() = isRequired
  override fun isRenameable() = isRenameable

  override fun findChildObject(name: String): ChartObject? {
    // chart has no direct child objects
    return null
  }

  private fun findChartNameKeyValue(project: Project, chart: Chart): YAMLKeyValue? {
    val chartFile = chart.chartFile ?: return null
    val chartYamlFile = PsiManager.getInstance(project).findFile(chartFile) as? YAMLFile ?: return null
    // Only top-level keys are searched, and the first one whose effective text is name wins. A
    // missing chart file, or one that is not YAML, gives null.
    return YAMLUtil.getTopLevelKeys(chartYamlFile).firstOrNull { it.getEffectiveKeyText() == "name" }
  }
}
