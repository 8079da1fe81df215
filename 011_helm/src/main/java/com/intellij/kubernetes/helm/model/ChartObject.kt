/*
 * Models a chart or sub-chart as an object in the Helm template object tree. Its defining element
 * is the given YAML key-value, or a PSI element converted from a ChartPomTarget when that is null.
 * A child lookup checks sub-charts first and wraps a match in a nested ChartObject with the same
 * schema. Any other name is resolved by HelmYamlObject.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.openapi.project.Project
import com.intellij.pom.references.PomService
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import org.jetbrains.yaml.psi.YAMLKeyValue

class ChartObject(
    val project: Project,
    val chart: Chart,
    private val schema: Definition,
    keyVal: YAMLKeyValue?,
    canNavigate: Boolean = true

) : HelmYamlObject(
    chart.name,
    keyVal ?: PomService.convertToPsi(project, ChartPomTarget(project, chart, canNavigate)),
    false,
    schema,
    true) {

    override fun findChildObject(name: String): GoTemplateObject? {
        val subChart = chart.getSubChart(name)
        return if (subChart != null) {
            // When mapping or the key is absent, keyVal is null, so the child falls back to a
            // navigable POM target.
            val keyVal = mapping?.getKeyValueByKeyIgnoreSpaces(name)
            ChartObject(project, subChart, schema, keyVal)
        }
        else super.findChildObject(name)
    }

    override fun findUsages(scope: SearchScope): Collection<PsiElement> {
        return HelmResolver.getInstance(project).findUsages(definingElement!!, scope, true)
    }

    override val description: String?
        get() = "A section for overriding/defining values used in sub-chart \"$name\""

    /**
     * Charts that are dependencies cannot be renamed.
     */
    override val isRenameable = !chart.isDependency
}
