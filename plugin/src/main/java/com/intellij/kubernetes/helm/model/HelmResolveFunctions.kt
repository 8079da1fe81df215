package com.intellij.kubernetes.helm.model

/**
 * The entry points of the Helm value resolution, each on the resolver of the chart's project.
 */
fun resolveTarget(pathInChart: PathInChart): HelmResolveTarget = pathInChart.resolveTarget()

fun resolveEffectiveObjects(pathInChart: PathInChart): Collection<HelmObject> =
  HelmResolver.getInstance(pathInChart.chart.project).resolveEffectiveObjects(pathInChart)

fun resolveClosestObjects(pathInChart: PathInChart): Collection<HelmObject> =
  HelmResolver.getInstance(pathInChart.chart.project).resolveClosestObjects(pathInChart)

fun resolveOverridingObjects(pathInChart: PathInChart): Collection<HelmObject> =
  HelmResolver.getInstance(pathInChart.chart.project).resolveOverridingObjects(pathInChart)

fun resolveOverriddenObjects(pathInChart: PathInChart): Collection<HelmObject> =
  HelmResolver.getInstance(pathInChart.chart.project).resolveOverriddenObjects(pathInChart)

/**
 * The object at a path below an object, one child after another; null when a child is missing.
 */
internal fun resolve(root: HelmObject, path: List<String>): HelmObject? =
  path.fold(root as HelmObject?) { helmObject, name -> helmObject?.findChildObject(name) }
