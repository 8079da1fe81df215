package com.intellij.kubernetes.helm.model

import com.intellij.openapi.project.Project

/**
 * Resolves objects from a specific chart, wrapping it inside special
 * objects to link corresponding pieces inside the Chart.yaml
 **/
internal class ChartObjectResolver(val project: Project, chart: Chart) {

    private val rootObject = RootObject(project, chart)

    /** Resolves an object contained in the chart  **/
    fun resolveInChart(objectPath: ObjectPath): GoTemplateObject? {
        return resolveInChart(rootObject, objectPath.fullPath)
    }

    /** Resolves an object contained in the chart  **/
    fun resolveTopObject(name: String): GoTemplateObject? {
        return resolveInChart(rootObject, listOf(name))
    }

    /**
     * Walks the path one segment at a time; for a.b.c it looks up a, then b inside a, then c
     * inside b. An empty path returns the starting object itself.
     */
    private fun resolveInChart(objekt: GoTemplateObject, relativePath: List<String>): GoTemplateObject? {
        if (relativePath.isEmpty())
            return objekt

        val child = objekt.findChildObject(relativePath.first())
        if (child != null)
            return resolveInChart(child, relativePath.subList(1, relativePath.size))

        // Any missing segment makes the whole path unresolved, with no partial match.
        return null
    }
}
