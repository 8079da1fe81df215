/*
 * Builds the object placed under Values.global.werf for a werf chart: a "werf" node whose children
 * are the name and version fields, each addressed by a path under GLOBAL_WERF_ROOT in the given
 * chart.
 */
package com.intellij.kubernetes.helm.werf

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.PathInChart
import com.intellij.kubernetes.helm.model.SimpleHelmObjectWithChildren
import com.intellij.kubernetes.helm.model.SimpleSearchableObject

class GlobalWerfObject(chart: Chart) : SimpleHelmObjectWithChildren(
    "werf",
    listOf(
        WerfNameObject(PathInChart(GLOBAL_WERF_ROOT.append("name"), chart)),
        object : SimpleSearchableObject(PathInChart(GLOBAL_WERF_ROOT.append("version"), chart)) {
            override val description: String
                get() = "Version of the werf CLI util"
        }
    )
) {
    override val description: String
        get() = "Global werf-backed fields"
}
