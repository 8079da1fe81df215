/*
 * Supplies references and a navigation target for dependency alias string values.
 * getReferencesFromValue finds the chart whose base directory holds the file, looks up the
 * dependency named by the alias text, and returns one value reference to that dependency's object
 * path only if the dependency has a resolved chart. getResolveTarget instead points at the
 * top-level values entry named by the alias.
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

internal class DependencyAliasMetaClass(def: Definition) : YamlReferenceType(YamlStringType.getInstance().typeName), HelmNavigationTargetProviderMixin {

    override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> {
        val vfsFile = valueScalar.getVfsFile() ?: return PsiReference.EMPTY_ARRAY
        val aliasName = valueScalar.textValue
        val manager = valueScalar.project.service<ChartManager>()
        // The chart is found by the file's parent directory, so only files placed directly in a
        // chart's base directory get references.
        val thisChart = manager.findChartByBaseDir(vfsFile.parent ?: return PsiReference.EMPTY_ARRAY) ?: return PsiReference.EMPTY_ARRAY
        val dependency = thisChart.dependencies[aliasName] ?: return PsiReference.EMPTY_ARRAY
        // A known alias whose dependency has no chart yields the empty array.
        return dependency.chart?.let {
            val pathInChart = PathInChart(dependency.getObjectPath(), thisChart)
            arrayOf<PsiReference>(RegularHelmValueReference(valueScalar, pathInChart))
        } ?: PsiReference.EMPTY_ARRAY
    }

    // Resolves the alias to the top-level values entry of the same name in the containing chart
    override fun getResolveTarget(value: YAMLScalar): HelmResolveTarget? {
        val manager = value.project.service<ChartManager>()
        val file = value.getVfsFile()!!
        return manager.findChartByBaseDir(file.parent ?: return null)
            ?.let { PathInChart(VALUES_ROOT.append(value.textValue), it) }
            ?.let { resolveTarget(it) }
    }
}
