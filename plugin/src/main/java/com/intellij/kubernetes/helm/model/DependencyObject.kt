/*
 * Models the values section that a chart keeps for one of its declared dependencies. The factory
 * looks the dependency up by name in the host chart and picks the aliased or the direct variant.
 * Both variants share the same behaviour: the object is named by the dependency's effective name,
 * while its declaration is a target built from the dependency's real name and chart.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.pom.PomTarget
import com.intellij.pom.references.PomService
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * Name and object path come from the dependency, so an alias changes where values are read. The
 * object is renameable by default and has no schema.
 */
internal sealed class DependencyObject private constructor(
  hostChart: Chart,
  protected val dependency: Chart.Dependency,
  definitions: Collection<PsiElement>
) : HelmYamlObject(name = dependency.effectiveName,
                   definitionElements = definitions,
                   pathInChart = PathInChart(objectPath = dependency.getObjectPath(), chart = hostChart),
                   namesStartWithUpperCase = false,
                   schema = null,
                   isRenameableByDefault = true) {

  /**
   * The declaration is a single PSI wrapper around the chart target, not the YAML keys that define
   * values.
   */
  override val declarationElements: Collection<PsiElement> get() {
    return listOf(PomService.convertToPsi(pathInChart.chart.project, createPomTarget()))
  }

  override fun createPomTarget(): PomTarget {
    // Uses the real chart name, not the alias, so navigation reaches the dependency chart.
    return ChartPomTarget(dependency.name, pathInChart, dependency.chart)
  }

  override val description: String get() = "A section for overriding/defining values used in dependency \"$name\""

  companion object {
    fun create(
      chart: Chart,
      dependencyName: String,
      keyValueDefinitions: Collection<YAMLKeyValue>
    ): DependencyObject? {
      // Returns null for a name the chart does not declare. An alias equal to the chart name
      // counts as direct, for example alias "redis" on chart "redis".
      return chart.dependencies[dependencyName]?.let { dep ->
        if ((dep.alias != null) && (dep.alias != dep.name)) {
          AliasedDependencyObject(chart, dep, keyValueDefinitions)
        }
        else {
          DirectDependencyObject(chart, dep, keyValueDefinitions)
        }
      }
    }
  }

  /**
   * A dependency whose values stand under its chart name.
   */
  class DirectDependencyObject(chart: Chart, dependency: Chart.Dependency, definitions: Collection<PsiElement>)
    : DependencyObject(chart, dependency, definitions)

  /**
   * A dependency whose values stand under its alias; its declaration still leads to the chart.
   */
  class AliasedDependencyObject(chart: Chart, dependency: Chart.Dependency, definitions: Collection<PsiElement>)
    : DependencyObject(chart, dependency, definitions)
}
