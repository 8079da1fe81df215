/*
 * Wraps a YamlFileObject built from the chart's available values files and forwards all HelmObject
 * behaviour to it except two members. Its names also include the keys of the chart's dependencies,
 * and child lookup tries a dependency object first.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.spec.Definition

class ValuesYamlFileObject private constructor(private val valuesYamlObject: YamlFileObject) : HelmObject by valuesYamlObject {

    override val names = valuesYamlObject.names + valuesYamlObject.chart.dependencies.keys

    constructor(chart: Chart, schema: Definition)
            : this(YamlFileObject(schema, chart, chart.availableValuesFiles))


    override fun findChildObject(name: String): HelmObject? {
        val chart = valuesYamlObject.chart
        val keyValues = valuesYamlObject.mappings.mapNotNull { it.getKeyValueByKeyIgnoreSpaces(name) }
        val dependencyObject = DependencyObject.create(chart, name, keyValues)
        // The plain YAML lookup is used only when DependencyObject.create returns null for this
        // name.
        return dependencyObject ?: valuesYamlObject.findChildObject(name)
    }
}
