/*
 * Builds the tree of werf-provided values under WERF_ROOT for a chart. WerfObject receives a fixed
 * child list from werfChildren, which nests the commit group from commitChildren and the date
 * group from dateChildren. Leaves are searchable objects, each at its own path under WERF_ROOT.
 * The commit and date groups expose a POM target at their own path as their declaration element,
 * so references to those groups can resolve. Image and tag children come from werf.yaml through
 * WerfImageObject and WerfTagObject.
 */
package com.intellij.kubernetes.helm.werf

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.HelmValuePomTarget
import com.intellij.kubernetes.helm.model.PathInChart
import com.intellij.kubernetes.helm.model.SimpleHelmObject
import com.intellij.kubernetes.helm.model.SimpleHelmObjectWithChildren
import com.intellij.kubernetes.helm.model.SimpleSearchableObject
import com.intellij.pom.references.PomService
import com.intellij.psi.PsiElement

/**
 * Children are built once from the chart when this object is created, not recomputed per lookup.
 */
class WerfObject(chart: Chart) : SimpleHelmObjectWithChildren("werf", werfChildren(chart)) {
  override val description: String get() = "werf-backed fields"
}

/**
 * Returns a new list on every call, so each WerfObject gets its own child instances. Version,
 * namespace, env and repo are anonymous searchable objects that differ only in path and
 * description.
 */
private fun werfChildren(chart: Chart): List<SimpleHelmObject> {
  return listOf(
    WerfNameObject(PathInChart(WERF_ROOT.append("name"), chart)),
    object : SimpleSearchableObject(PathInChart(WERF_ROOT.append("version"), chart)) {
      override val description: String get() = "Version of the werf CLI util"
    },
    object : SimpleSearchableObject(PathInChart(WERF_ROOT.append("namespace"), chart)) {
      override val description: String get() = "The namespace resources will be deployed in"
    },
    object : SimpleSearchableObject(PathInChart(WERF_ROOT.append("env"), chart)) {
      override val description: String get() = "Name of a CI/CD environment used during the current deploy process"
    },
    object : SimpleSearchableObject(PathInChart(WERF_ROOT.append("repo"), chart)) {
      override val description: String get() = "Container registry repo used during the current deploy process"
    },
    WerfImageObject(chart),
    WerfTagObject(chart),
    object : SimpleHelmObjectWithChildren("commit", commitChildren(chart)) {
      private val objectPosition = PathInChart(WERF_ROOT.append("commit"), chart)
      override val description: String get() = "Info about commit from which werf was executed"
      override val declarationElements: Collection<PsiElement> get() {
        // The name given to the target must match the last segment of objectPosition ("commit")
        // for references to resolve to it.
        return listOf(PomService.convertToPsi(objectPosition.chart.project, HelmValuePomTarget(name, objectPosition, isRenameable())))
      }
    }
  )
}

private fun commitChildren(chart: Chart): List<SimpleHelmObject> {
  return listOf(
    object : SimpleHelmObjectWithChildren("date", dateChildren(chart)) {
      // Follows the same declaration pattern as the commit group, at path commit.date; this group
      // overrides no description, so it keeps whatever SimpleHelmObjectWithChildren provides.
      private val objectPosition = PathInChart(WERF_ROOT.append("commit", "date"), chart)
      override val declarationElements: Collection<PsiElement> get() {
        return listOf(PomService.convertToPsi(objectPosition.chart.project, HelmValuePomTarget(name, objectPosition, isRenameable())))
      }
    },
    SimpleSearchableObject(PathInChart(WERF_ROOT.append("commit", "hash"), chart))
  )
}

/**
 * Every path spells out the full segment chain from WERF_ROOT rather than being built relative to
 * the parent object.
 */
private fun dateChildren(chart: Chart): List<SimpleSearchableObject> {
  return listOf(
    SimpleSearchableObject(PathInChart(WERF_ROOT.append("commit", "date", "human"), chart)),
    SimpleSearchableObject(PathInChart(WERF_ROOT.append("commit", "date", "unix"), chart))
  )
}
