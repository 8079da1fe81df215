package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.psi.search.SearchScope
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * A path of the Helm value tree (`.Values.image.tag`) in one chart.
 */
data class PathInChart(val objectPath: ObjectPath, val chart: Chart) {
  fun append(vararg names: String): PathInChart = PathInChart(objectPath.append(*names), chart)

  override fun toString(): String = "$objectPath in ${chart.name}"
}

val Chart.rootPathInChart: PathInChart
  get() = getRootPathInChart()

/**
 * What a reference to a Helm value leads to: the objects effective for it, the closest ones, and
 * its usages.
 */
interface HelmResolveTarget {
  val pathInChart: PathInChart?

  fun resolveEffectiveObjects(): Collection<HelmObject>

  fun resolveClosestObjects(): Collection<HelmObject>

  fun findUsages(searchScope: SearchScope, forRename: Boolean): Collection<PsiElement>
}

/**
 * The target of a plain path: resolved through the charts by [HelmResolver].
 */
open class SimpleHelmResolveTarget(override val pathInChart: PathInChart) : HelmResolveTarget {
  private val resolver get() = HelmResolver.getInstance(pathInChart.chart.project)

  override fun resolveEffectiveObjects(): Collection<HelmObject> = resolver.resolveEffectiveObjects(pathInChart)

  override fun resolveClosestObjects(): Collection<HelmObject> = resolver.resolveClosestObjects(pathInChart)

  override fun findUsages(searchScope: SearchScope, forRename: Boolean): Collection<PsiElement> =
    resolver.findUsages(pathInChart, searchScope, forRename, false)

  override fun equals(other: Any?): Boolean = other is SimpleHelmResolveTarget && other.pathInChart == pathInChart

  override fun hashCode(): Int = pathInChart.hashCode()
}

/**
 * A meta type of a chart file whose values name a Helm object (a dependency alias names the values
 * of the subchart): the target they lead to.
 */
interface HelmNavigationTargetProviderMixin {
  fun getResolveTarget(value: YAMLScalar): HelmResolveTarget?
}

fun PathInChart.resolveTarget(): HelmResolveTarget = HelmResolver.getInstance(chart.project).getResolveTarget(this)
