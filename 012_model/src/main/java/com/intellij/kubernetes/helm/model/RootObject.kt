/*
 * Builds the top-level Helm object for a chart: each object schema not hidden for templates
 * becomes a child object, picked by its value container, and lookups read that fixed map, built
 * once at construction.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.findYamlWithName
import com.intellij.kubernetes.helm.chart.Chart

class RootObject(chart: Chart) : HelmObject {

    /**
     * Entries whose object came back null are dropped before the cast, so the cast to non-null
     * values holds.
     */
    @Suppress("UNCHECKED_CAST")
    private val objects: Map<String, HelmObject> = chart.model.objectSchemas
            .filterValues { !it.hiddenForTemplates }
            .mapValues { (_, def) ->
                val valueContainer = def.valueContainer
                // No container gives predefined data at that name under the root path; other
                // containers not named "values" or "subCharts" name a YAML file in the chart's
                // base directory, and a missing file gives an empty list.
                when (valueContainer) {
                    null -> PredefinedHelmDataObject(def.name, PathInChart(ObjectPath.ROOT.append(def.name), chart), def)
                    "values" -> HelmResolver.getInstance(chart.project).createValuesObject(chart, def)
                    "subCharts" -> SubChartsObject.create(chart)
                    else ->
                        YamlFileObject(
                                def,
                                chart,
                                listOfNotNull(chart.baseDir.findYamlWithName(def.valueContainer)))
                }
            }
            .filterValues { it != null } as Map<String, HelmObject>

    private val name: String = "<root object>: $chart"

    override fun getNames() = objects.keys

    override fun findChildObject(name: String): HelmObject? {
        return objects[name]
    }

    override fun getName(): String = name
}
