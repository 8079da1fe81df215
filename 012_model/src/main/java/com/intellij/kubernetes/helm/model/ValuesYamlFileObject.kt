/*
 * Wraps the YAML object built from the chart's effective values files and delegates to it, except
 * that names also include the chart's dependency keys and a child lookup tries a dependency object
 * first.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.spec.Definition

class ValuesYamlFileObject private constructor(private val valuesYamlObject: YamlFileObject) : HelmObject by valuesYamlObject {

    private val names: Set<String> = valuesYamlObject.names + valuesYamlObject.chart.dependencies.keys

    constructor(chart: Chart, schema: Definition) : this(YamlFileObject(schema, chart, chart.effectiveHelmParameters.valuesFiles))

    override fun findChildObject(name: String): HelmObject? {
        val chart = valuesYamlObject.chart

        // find dependencies
        val keyValues = valuesYamlObject.mappings.mapNotNull { it.getKeyValueByKeyIgnoreSpaces(name) }
        // The matching key-value pairs from every values mapping go to the chart, and a null
        // result falls back to the plain YAML child.
        val dependencyObject = chart.createDependencyObject(name, keyValues)

        return dependencyObject ?: valuesYamlObject.findChildObject(name)
    }

    override fun getNames(): Set<String> {
        return names
    }
}
