/*
 * Maps value paths between a Helm chart and its parent chart and subcharts, so that a lookup can
 * follow a value across chart boundaries. The upchart and downchart transforms rewrite an
 * ObjectPath through the dependency's effective name and its import-values mappings. The topmost
 * and bottommost variants repeat those steps recursively. collectInCharts walks the transforms
 * from a start point and runs a caller-supplied finder at each PathInChart it reaches, joining the
 * results. When isGlobalValue is set, the walk starts at the topmost chart and goes only downward.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.chart.Chart

internal val VALUES_ROOT = ObjectPath.ROOT.append("Values")

/**
 * A path that stands for the chart itself rather than a value; transformDownchart returns it for a
 * path that has no topDefinitionName.
 */
internal val CHART_OBJECT_PATH = ObjectPath.ROOT.append("<chart>")

internal fun PathInChart.transformUpchart(): Collection<PathInChart> {
  // The chart path turns into the Values root of the same chart, not of its parent.
  if (objectPath == CHART_OBJECT_PATH) return listOf(PathInChart(VALUES_ROOT, chart))
  if (objectPath.topObjectName == null) return emptyList()
  val superChart: Chart = chart.superChart ?: return emptyList()
  val name: String = chart.name
  val version = chart.info?.version
  // Each dependency entry matching this chart's name and version adds its own parent-side paths,
  // so one path can yield several.
  val dependencies: Collection<Chart.Dependency> = superChart.getDependenciesByChartNameAndVersion(name, version)
  val destination = mutableListOf<ObjectPath>()
  dependencies.forEach { dep ->
    val collection: List<ObjectPath> = listOf(objectPath.upshift(dep.effectiveName))
    // Mappings whose fromPath does not contain this path give null and are dropped.
    val mapped: List<ObjectPath> = dep.importValuesMappings.mapNotNull { convert(it, objectPath) }
    destination += collection + mapped
  }
  return destination.map { PathInChart(it, superChart) }
}

/**
 * Example: with fromPrefix [exports], toPrefix [db] and path Values.exports.host, the relative
 * path is [host], so the result is Values.db.host.
 */
private fun convert(fromPrefix: List<String>, toPrefix: List<String>, objectPath: ObjectPath): ObjectPath? {
  val relativePath: List<String>? = objectPath.getRelativePathOf(VALUES_ROOT.append(fromPrefix))
  if (relativePath == null) return null
  // A path that names the import prefix itself, with nothing below it, maps to the target prefix;
  // values under the prefix are carried across with their relative path.
  if (relativePath.isEmpty()) return VALUES_ROOT.append(toPrefix)
  return VALUES_ROOT.append(toPrefix).append(relativePath)
}

private fun convert(importValues: Chart.ImportValues, path: ObjectPath): ObjectPath? {
  return convert(importValues.fromPath, importValues.toPath, path)
}

/**
 * Swaps the prefixes, so a parent-side path is mapped back into the subchart.
 */
private fun convertReverse(importValues: Chart.ImportValues, path: ObjectPath): ObjectPath? {
  return convert(importValues.toPath, importValues.fromPath, path)
}

internal fun PathInChart.transformDownchart(): Collection<PathInChart> {
  if (objectPath.topObjectName == null) return emptyList()
  if (objectPath == CHART_OBJECT_PATH) return emptyList()
  // A top object without a definition name resolves to this chart's own chart path.
  if (objectPath.topDefinitionName == null) return listOf(chart.getRootPathInChart())

  // A definition that names a dependency is shifted down into that subchart; otherwise each loaded
  // subchart's import mappings are reversed.
  val dependency: Chart.Dependency? = chart.dependencies[objectPath.topDefinitionName]
  if (dependency != null) {
    val dependencyChart: Chart? = dependency.chart
    // A dependency whose chart is not loaded gives an empty list.
    val chart: PathInChart? = dependencyChart?.let { PathInChart(objectPath.downshift(), it) }
    return listOfNotNull(chart)
  }
  else {
    // The filter ensures the dep.chart!! on the next line is not null.
    return chart.dependencies.values.asSequence().filter { it.chart != null }.flatMap { dep: Chart.Dependency ->
      dep.importValuesMappings.mapNotNull { convertReverse(it, objectPath) }.map { PathInChart(it, dep.chart!!) }
    }.toList()
  }
}

internal fun PathInChart.transformToTopmost(): Collection<PathInChart> {
  val collection = transformUpchart()
  // Recursion stops at a path with no further upchart mapping, and each branch contributes its
  // final path.
  return if (collection.isNotEmpty()) collection.flatMap { it.transformToTopmost() } else listOf(this)
}

internal fun PathInChart.transformToBottommost(): Collection<PathInChart> {
  val collection: Collection<PathInChart> = transformDownchart()
  return if (collection.isNotEmpty()) collection.flatMap { it.transformToBottommost() } else listOf(this)
}

/**
 * Unlike the transforms, the move functions keep objectPath unchanged and only swap the chart.
 */
internal fun PathInChart.moveUpchart(): PathInChart? {
  return chart.superChart?.let { PathInChart(objectPath, it) }
}

internal fun PathInChart.moveToTopmost(): PathInChart {
  return PathInChart(objectPath, chart.topmostChart)
}

internal fun PathInChart.moveDownchart(): Collection<PathInChart> {
  return chart.subCharts.map { PathInChart(objectPath, it) }
}

internal fun Chart.getRootPathInChart(): PathInChart {
  return PathInChart(CHART_OBJECT_PATH, this)
}

fun Chart.Dependency.getObjectPath(): ObjectPath {
  return VALUES_ROOT.append(effectiveName)
}

internal fun <T> collectInCharts(startFrom: PathInChart,
                                 isGlobalValue: Boolean, onlyFirstOnPath: Boolean,
                                 findInChart: (PathInChart) -> Collection<T>?): Collection<T> {

  if (isGlobalValue) {
    val transformGlobalValueDownchart: (PathInChart) -> Collection<PathInChart> = TransformDirection.DOWNCHART.getTransformOperation(true)
    return collectInChartsOneDirection(startFrom.moveToTopmost(), onlyFirstOnPath, true,
                                       transformGlobalValueDownchart, findInChart)
  }
  else {
    val transformDownchart: (PathInChart) -> Collection<PathInChart> = TransformDirection.DOWNCHART.getTransformOperation(false)
    val transformUpchart: (PathInChart) -> Collection<PathInChart> = TransformDirection.UPCHART.getTransformOperation(false)
    val result: Collection<T> = collectInChartsOneDirection(startFrom, onlyFirstOnPath, true, transformDownchart, findInChart)
    // With onlyFirstOnPath set, the upchart search runs only when the downchart search found
    // nothing.
    return if (!onlyFirstOnPath || result.isEmpty()) {
      // findInInitialChart is false so the start point is not searched a second time.
      result + collectInChartsOneDirection(startFrom, onlyFirstOnPath, false, transformUpchart, findInChart)
    }
    else {
      result
    }
  }
}

internal fun <T> collectInCharts(startFrom: Collection<PathInChart>,
                                 isGlobalValue: Boolean, onlyFirstOnPath: Boolean,
                                 findInChart: ((PathInChart) -> Collection<T>?)): Collection<T> {
  return startFrom.flatMap { collectInCharts(it, isGlobalValue, onlyFirstOnPath, findInChart) }
}

internal fun <T> collectInChartsOneDirection(startFrom: PathInChart,
                                             onlyFirstOnPath: Boolean, findInInitialChart: Boolean,
                                             transformPathInChart: (PathInChart) -> Collection<PathInChart>,
                                             findInChart: ((PathInChart) -> Collection<T>?)): Collection<T> {
  // A null from the finder is treated as an empty result.
  var foundInChart = if (findInInitialChart) findInChart(startFrom) else null
  if (foundInChart == null) {
    foundInChart = emptyList()
  }

  // A hit stops descent below this node only; sibling branches in the flatMap are still searched.
  if (foundInChart.isNotEmpty() && onlyFirstOnPath) {
    return foundInChart
  }

  val found: List<T> = transformPathInChart(startFrom).flatMap {
    collectInChartsOneDirection(it, onlyFirstOnPath, true, transformPathInChart, findInChart)
  }
  return if (foundInChart.isNotEmpty()) foundInChart + found else found
}
