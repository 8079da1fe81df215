/*
 * Exposes a chart's values file as a template object whose children also include the chart's
 * sub-charts.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.openapi.project.Project

class ValuesYamlFileObject(private val chart: Chart, private val schema: Definition, project: Project)
    : YamlFileObject(schema, project, chart.valuesFile) {

    override val names: Set<String> = super.names.plus(chart.subChartNames)

    /**
     * A sub-chart name takes precedence over a values key of the same name, and that key's value,
     * if present, is given to the ChartObject.
     */
    override fun findChildObject(name: String): GoTemplateObject? {
        chart.getSubChart(name)?.let {
            return ChartObject(project, it, schema, mapping?.getKeyValueByKeyIgnoreSpaces(name))
        }
        return super.findChildObject(name)
    }
}
