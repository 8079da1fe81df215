/*
 * Builds the chart's top-level template object from the chart model's object schemas, leaving out
 * any schema marked hidden for templates. Each schema becomes a child: the "values" container maps
 * to the chart's values file, any other container to a YAML file found under the chart base
 * directory, and a schema with no container to a GenericHelmObject. The map is built once, in
 * init.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.findContainerYaml
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

internal class RootObject(project: Project, chart: Chart) : GoTemplateObject {

    override val name: String = "<root object>: $chart"
    override val names: Set<String>
        get() = objects.keys
    override val definingElement: PsiElement?
        get() = null
    override val isRequired: Boolean = false
    override val isDeprecated: Boolean = false
    override val isRenameable: Boolean = false
    override val isOverridable: Boolean = false
    override val isFunction: Boolean = false

    private val objects: Map<String, GoTemplateObject>

    init {
        // Both names and findChildObject read this one snapshot, so later changes to the chart
        // model are not seen by this instance.
        objects = chart.getModel(project).objectSchemas.filterValues { !it.hiddenForTemplates }
                .mapValues {
                    when {
                        // The !! below relies on this non-null check of valueContainer.
                        it.value.valueContainer != null -> when (it.value.valueContainer) {
                            "values" ->  ValuesYamlFileObject(chart, it.value, project)
                            else -> YamlFileObject(it.value, project, chart.baseDir.findContainerYaml(it.value.valueContainer!!))
                        }
                        else -> GenericHelmObject(it.value)
                    }
                }
    }

    override fun findChildObject(name: String): GoTemplateObject? {
        return objects[name]
    }
}
