/*
 * Turns a YAML string that names a chart dependency alias into references and navigation targets.
 * References come from the chart whose base directory is the scalar's parent folder, with the
 * scalar text used as the key into that chart's dependencies. Navigation instead appends the
 * scalar text to the values root and resolves that path.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.helm.references.RegularHelmValueReference
import com.intellij.openapi.components.service
import com.intellij.psi.PsiReference
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLScalar

class DependencyAliasMetaClass(def: Definition) :
  YamlReferenceType(YamlStringType.getInstance().typeName), HelmNavigationTargetProviderMixin {

  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<out PsiReference> =
    valueScalar.getVfsFile()?.run {
      val aliasName = valueScalar.textValue
      val chartManager = valueScalar.project.service<ChartManager>()
      val thisChart = chartManager.findChartByBaseDir(parent) ?: return emptyArray()

      // An alias missing from the chart's dependencies gives no references rather than an error.
      val dependency = thisChart.dependencies[aliasName] ?: return emptyArray()

      // A matching alias still gives no reference when its dependency has no chart, so at most one
      // reference is returned.
      dependency.chart?.let {
        arrayOf<PsiReference>(
          RegularHelmValueReference(
            valueScalar,
            PathInChart(dependency.getObjectPath(), thisChart))
        )
      } ?: emptyArray()
    } ?: emptyArray()

  override fun getResolveTarget(value: YAMLScalar): HelmResolveTarget? {
    val chartManager = value.project.service<ChartManager>()
    val thisChart = chartManager.findChartByBaseDir(value.getVfsFile()!!.parent) ?: return null

    return newPathInChart(thisChart, VALUES_ROOT.append(value.textValue))?.resolveTarget()
  }
}
