/*
 * Resolves Helm model objects, such as values, chart metadata and objects contributed by custom
 * chart support, from a chart plus an object path, and finds the charts that override or are
 * overridden by a path. Each lookup builds a new root object from the chart's object schemas. It
 * then walks the path from that root. Paths that are not overridable resolve only in their own
 * chart. Overridable ones are spread across related charts through path transforms, and the
 * results are filtered by which definition elements they carry. Usage search and rename go to the
 * first registered UsagesHandler extension.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.findYamlWithName
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.ChartsModificationListener
import com.intellij.kubernetes.helm.CustomChartSupport
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.text.StringUtil
import com.intellij.pom.PomTargetPsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import com.intellij.util.asSafely
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Resolves Helm model objects by their paths in charts.
 */
@Service(Service.Level.PROJECT)
class HelmResolver(private val project: Project) : Disposable {
  companion object {
    /**
     * True only for paths under the top-level "global" key of Values, which take the upchart route
     * instead of the usual downchart one.
     */
    private fun ObjectPath.isGlobal(): Boolean =
      topObjectName == "Values" && topDefinitionName == "global"

    fun getInstance(project: Project): HelmResolver = project.getService(HelmResolver::class.java)
  }

  private val chartsModificationListener = ChartsModificationListener(project, this)

  /**
   * Taken from the listener, so callers can use it to invalidate results cached from these
   * resolutions when chart values change.
   */
  val chartModificationTracker: ModificationTracker = chartsModificationListener.valuesModificationTracker

  fun getRootPathInChart(chart: Chart): PathInChart = chart.getRootPathInChart()

  /**
   * Handles two kinds of declaration. A POM target element already carries its path. A YAML scalar
   * asks the file's meta type for a navigation mixin. Any other element, or a missing provider or
   * mixin, gives null.
   */
  fun getResolveTargetByDeclarationElement(declarationElement: PsiElement): HelmResolveTarget? {
    if (declarationElement is PomTargetPsiElement) {
      val pathInChart = declarationElement.target.asSafely<HelmValuePomTarget>()?.pathInChart ?: return null
      return resolveTarget(pathInChart)
    }
    if (declarationElement is YAMLScalar) {
      val metaTypeProvider = HelmModelProvider.getInstance().getMetaTypeProvider(declarationElement.containingFile) ?: return null
      val mixin = metaTypeProvider.getValueMetaType(declarationElement)?.metaType
                    .asSafely<HelmNavigationTargetProviderMixin>() ?: return null
      return mixin.getResolveTarget(declarationElement)
    }
    return null
  }

  /**
   * For a path that is not overridable, this is just the object at that path. Global values walk
   * upchart from the start, including its own chart. Only objects with definition elements are
   * kept, and the last one reached is returned as the single result. Other paths first move to
   * their topmost forms. From each of those they walk downchart with onlyFirstOnPath set, so each
   * chain gives its first defined object.
   */
  fun resolveEffectiveObjects(startFrom: PathInChart): Collection<HelmObject> {
    if (!startFrom.isOverridable()) {
      return listOfNotNull(resolveRightHere(startFrom))
    }

    val isGlobal = startFrom.objectPath.isGlobal()

    val isKosher = { it: HelmObject -> it.definitionElements.isNotEmpty() }

    if (isGlobal) {
      return listOfNotNull(resolveOverridableObjectsOneDirection(
        startFrom,
        false,
        true,
        TransformDirection.UPCHART.getTransformOperation(true),
        isKosher
      ).lastOrNull())
    }

    return startFrom.transformToTopmost()
      .flatMap {
        resolveOverridableObjectsOneDirection(
          it,
          true,
          true,
          TransformDirection.DOWNCHART.getTransformOperation(false),
          isKosher
        )
      }
      .distinctBy {
        // Two topmost paths that reach the same definitions would give duplicate objects, so
        // results are deduplicated by their set of definition elements.
        it.definitionElements.toSet()
      }
  }

  /**
   * Same traversal as resolveReachableObjectsInAllCharts, but it stops at the first match.
   */
  fun resolveClosestObjects(pathInChart: PathInChart): Collection<HelmObject> {
    return resolveByObjectPath(pathInChart, false, true)
  }

  fun resolveReachableObjectsInAllCharts(pathInChart: PathInChart): Collection<HelmObject> {
    return resolveByObjectPath(pathInChart, false, false)
  }

  fun resolveOverridingObjects(startFrom: PathInChart): Collection<HelmObject> {
    return resolveNearestObjectsInOverrideChain(startFrom, TransformDirection.UPCHART)
  }

  fun resolveOverriddenObjects(startFrom: PathInChart): Collection<HelmObject> =
    resolveNearestObjectsInOverrideChain(startFrom, TransformDirection.DOWNCHART)

  /**
   * Gives null when no chart owns the element or when its file name maps to no object schema in
   * that chart.
   */
  fun getPathInChartByDefinitionElement(definitionElement: PsiElement): PathInChart? {
    val chart = project.service<ChartManager>().findChartByDefinitionElement(definitionElement) ?: return null
    val objectPath = chart.getObjectPathByDefinitionElement(definitionElement) ?: return null
    return PathInChart(objectPath, chart)
  }

  fun isUsageTarget(element: PsiElement): Boolean {
    return isProbablyValueDefinition(element) || isValueDeclaration(element)
  }

  private fun isValueDeclaration(element: PsiElement): Boolean {
    return element is PomTargetPsiElement && element.target is HelmValuePomTarget
  }

  /**
   * YAML keys, documents and scalars count when they sit in a chart definition or requirements
   * file. Otherwise any custom chart support may claim the element.
   */
  private fun isProbablyValueDefinition(element: PsiElement): Boolean {
    if (element is YAMLKeyValue || element is YAMLDocument || element is YAMLScalar) {
      val file = element.getVfsFile()
      if (Chart.isChartDefinitionYaml(file) || Chart.isRequirementsFile(file)) return true
    }
    return CustomChartSupport.all.any { it.isValueDefinition(element) }
  }

  /**
   * Custom supports are asked lazily in order, and the first non-null target wins.
   * SimpleHelmResolveTarget is the fallback, so the result is never null.
   */
  fun getResolveTarget(pathInChart: PathInChart): HelmResolveTarget {
    return CustomChartSupport.all.asSequence().mapNotNull { it.getResolveTarget(pathInChart) }.firstOrNull()
           ?: SimpleHelmResolveTarget(pathInChart)
  }

  internal fun findUsages(
    startFrom: PathInChart,
    searchScope: SearchScope,
    forRename: Boolean,
    stopOnFirst: Boolean
  ): Collection<PsiElement> {
    // With no UsagesHandler extension registered, usage search gives nothing.
    val usageHandler = getUsagesHandler() ?: return emptyList()
    return collectItemsForSameNamedPathsInAllCharts(startFrom, forRename, stopOnFirst) {
      usageHandler.collectUsages(it, searchScope)
    }
  }

  internal fun renameUsage(element: PsiElement, newName: String) {
    getUsagesHandler()?.renameUsage(element, newName)
  }

  private fun getUsagesHandler() = UsagesHandler.EP_NAME.getExtensionList(project).firstOrNull()

  /**
   * A rename of a non-global path starts from its bottommost forms, so every chart that reuses the
   * name is covered. Only objects whose name equals the start object's name are kept.
   */
  internal fun resolveObjectsInAllChartsNamedBy(startFrom: PathInChart, forRename: Boolean): Collection<HelmObject> {
    val resolvedObject = resolveRightHere(startFrom) ?: return emptyList()

    if (!startFrom.isOverridable()) {
      return listOf(resolvedObject)
    }

    val isGlobal = startFrom.objectPath.isGlobal()

    return collectInCharts(
      if (forRename && !isGlobal) startFrom.transformToBottommost() else listOf(startFrom),
      isGlobal,
      false
    ) {
      listOfNotNull(resolveRightHere(it)?.takeIf { obj -> obj.name == resolvedObject.name })
    }
  }

  private fun collectItemsForSameNamedPathsInAllCharts(startFrom: PathInChart, forRename: Boolean, stopOnFirst: Boolean,
                                                       collector: (PathInChart) -> Collection<PsiElement>): Collection<PsiElement> {
    // The start must resolve, since its name is the filter used below. An unresolvable start gives
    // an empty result, and the collector is never called.
    val resolvedObject = resolveRightHere(startFrom) ?: return emptyList()

    if (!startFrom.isOverridable()) {
      return collector(startFrom)
    }

    val isGlobal = startFrom.objectPath.isGlobal()

    return collectInCharts(
      if (forRename && !isGlobal) startFrom.transformToBottommost() else listOf(startFrom),
      isGlobal,
      stopOnFirst
    ) {
      // The collector runs only for paths whose last segment equals the resolved name. An empty
      // path has no last segment, so it never matches.
      if (it.objectPath.fullPath.lastOrNull() == resolvedObject.name) collector(it) else emptyList()
    }
  }

  /**
   * The chart object path is always overridable. A path with no top object name never is.
   * Otherwise the answer comes from the top object resolved in this chart, and false if that
   * object is absent.
   */
  private fun PathInChart.isOverridable(): Boolean {
    if (objectPath == CHART_OBJECT_PATH) return true

    val topObjectName = objectPath.topObjectName ?: return false
    val resolvedObject = chart.resolveTopObject(topObjectName)
    return resolvedObject?.isOverridable() ?: false
  }

  private fun resolveNearestObjectsInOverrideChain(startFrom: PathInChart,
                                                   direction: TransformDirection): Collection<HelmObject> {
    if (!startFrom.isOverridable()) {
      return emptyList()
    }

    val isGlobal = startFrom.objectPath.isGlobal()

    val transformPathInChart = direction.getTransformOperation(isGlobal)

    // Definitions of the start object itself. An object counts as overriding or overridden only if
    // it has at least one definition element outside this set.
    val resolvedObjectQualifiers = resolveRightHere(startFrom)
                                     ?.definitionElements?.toSet()
                                   ?: emptySet()

    val isKosher = { it: HelmObject ->
      it.definitionElements.asSequence().minus(resolvedObjectQualifiers).any()
    }

    return resolveOverridableObjectsOneDirection(startFrom, true, false, transformPathInChart, isKosher)
  }

  private fun Chart.getObjectPathByDefinitionElement(declarationElement: PsiElement): ObjectPath? {
    val declarationFile = declarationElement.getVfsFile() ?: return null
    val schema = getObjectSchemaByFileName(declarationFile.nameSequence) ?: return null
    return ObjectPath.fromDefinition(schema.name, declarationElement, schema.referencedWithCapitalization)
  }

  /**
   * Values YAML names map directly to the "Values" schema. Other names lose the text after their
   * last dot and are compared case-insensitively with each schema's valueContainer. For example,
   * "Chart.yaml" becomes "Chart". ".foo" has its dot at index 0, so the whole name is compared.
   */
  private fun Chart.getObjectSchemaByFileName(fileName: CharSequence): Definition? {
    if (Chart.isValuesYamlName(fileName)) {
      return model.objectSchemas["Values"]
    }

    val lastDotIndex = fileName.lastIndexOf('.')
    val containerName = if (lastDotIndex > 0) fileName.subSequence(0, lastDotIndex) else fileName
    return model.objectSchemas.values.firstOrNull { StringUtil.equalsIgnoreCase(it.valueContainer, containerName) }
  }

  private fun resolveOverridableObjectsOneDirection(startFrom: PathInChart,
                                                    onlyFirstOnPath: Boolean,
                                                    resolveInInitialChart: Boolean,
                                                    transformPathInChart: (PathInChart) -> Collection<PathInChart>,
                                                    isKosher: (HelmObject) -> Boolean): Collection<HelmObject> {
    // Each path produced by walking with the transform is resolved in its own chart, and objects
    // rejected by isKosher are dropped.
    return collectInChartsOneDirection(startFrom, onlyFirstOnPath, resolveInInitialChart, transformPathInChart) {
      listOfNotNull(resolveRightHere(it)?.takeIf { h -> isKosher(h) })
    }
  }

  /**
   * Overridable paths are collected across charts. For global paths, isGlobal is passed on to
   * collectInCharts.
   */
  fun resolveByObjectPath(startFrom: PathInChart, onlyNavigatable: Boolean, stopOnFirst: Boolean): Collection<HelmObject> {
    if (!startFrom.isOverridable()) {
      return listOfNotNull(resolveByObjectPathInChart(onlyNavigatable, startFrom))
    }

    val isGlobal = startFrom.objectPath.isGlobal()

    return collectInCharts(startFrom, isGlobal, stopOnFirst) {
      listOfNotNull(resolveByObjectPathInChart(onlyNavigatable, it))
    }
  }

  private fun resolveByObjectPathInChart(onlyNavigatable: Boolean, pathInChart: PathInChart): HelmObject? {
    val helmObject = resolveRightHere(pathInChart) ?: return null
    // In navigatable mode, objects with neither definition nor declaration elements are dropped,
    // since there is nowhere to go.
    if (onlyNavigatable && helmObject.definitionElements.isEmpty() && helmObject.declarationElements.isEmpty()) return null
    return helmObject
  }

  private fun resolveRightHere(pathInChart: PathInChart): HelmObject? {
    return pathInChart.chart.resolveHere(pathInChart.objectPath)
  }

  private fun Chart.resolveTopObject(name: String): HelmObject? {
    return createRootObject().findChildObject(name)
  }

  /**
   * The chart object path bypasses the root and wraps the chart directly. Any other path is walked
   * from a freshly built root.
   */
  private fun Chart.resolveHere(objectPath: ObjectPath): HelmObject? {
    if (objectPath == CHART_OBJECT_PATH) return ChartObject(this)
    return resolve(createRootObject(), objectPath.fullPath)
  }

  /**
   * The root is rebuilt on every call, and this class keeps no cache of it. Objects from custom
   * chart support are merged in only when there are any.
   */
  private fun Chart.createRootObject(): HelmObject {
    return RootObject(this).mergeIfNeeded(collectMergedInObjects())
  }

  /**
   * Each pair from a custom support goes to PathObject.create, anchored at the chart's root path.
   */
  private fun Chart.collectMergedInObjects(): Collection<HelmObject> {
    return CustomChartSupport.all.asSequence()
      .flatMap { chartSupport ->
        chartSupport.collectObjects(this)
      }
      .map { objectToMerge ->
        PathObject.create(PathInChart(ObjectPath.ROOT, this), objectToMerge.first, objectToMerge.second)
      }
      .toList()
  }

  private fun createValuesObject(chart: Chart, schema: Definition): HelmObject {
    val importedValueObjects = chart.getImportedValueObjects()

    return ValuesYamlFileObject(chart, schema).mergeIfNeeded(importedValueObjects)
  }

  /**
   * For each import mapping of each dependency, fromPath is resolved under Values in the
   * dependency's chart. The result is placed at toPath under this chart's Values. A missing
   * dependency chart or an unresolved source skips that mapping.
   */
  private fun Chart.getImportedValueObjects(): List<HelmObject> {
    return this.dependencies.values.flatMap { dependency ->
      dependency.importValuesMappings
        .mapNotNull { importValues ->
          val helmObject = dependency.chart?.resolveHere(VALUES_ROOT.append(importValues.fromPath))
          if (helmObject != null) {
            PathObject.create(PathInChart(VALUES_ROOT, this@getImportedValueObjects), importValues.toPath, helmObject)
          }
          else {
            null
          }
        }
    }
  }

  /**
   * With nothing to merge, the receiver is returned unchanged. Otherwise it is wrapped together
   * with the merged-in objects.
   */
  private fun HelmObject.mergeIfNeeded(mergedInObjects: Collection<HelmObject>): HelmObject {
    if (mergedInObjects.isNotEmpty()) {
      return MergeableHelmObject(this, joinIfNeeded(name, mergedInObjects))
    }
    else {
      return this
    }
  }

  private fun joinIfNeeded(name: String, objects: Collection<HelmObject>): HelmObject {
    // One object is used as is. Two or more, for example two imported values, are grouped under a
    // MultiHelmObject with the given name.
    return if (objects.size == 1) objects.first() else MultiHelmObject(name, objects)
  }

  override fun dispose() {
  }

  /**
   * Children are keyed by the schema map's keys, and schemas hidden for templates are left out. A
   * schema without a value container becomes a predefined data object. "values" merges values.yaml
   * with imported dependency values. Any other container maps to a YAML file with that name in the
   * chart's base directory, with an empty list when the file is absent.
   */
  private inner class RootObject(chart: Chart) : HelmObject {
    private val objects = chart.model.objectSchemas
      .filterValues { !it.hiddenForTemplates }
      .mapValues { (_, schema) ->
        val fileName = schema.valueContainer

        when {
          fileName == null -> {
            PredefinedHelmDataObject(
              schema.name,
              PathInChart(ObjectPath.ROOT.append(schema.name), chart),
              schema
            )
          }
          fileName == "values" -> {
            // for values we need merge values.yaml with values from 'dependencies'
            createValuesObject(chart, schema)
          }
          else -> {
            YamlFileObject(schema, chart, listOfNotNull(chart.baseDir.findYamlWithName(fileName)))
          }
        }
      }

    override val name = "<root object>: $chart"

    override val names = objects.keys

    /**
     * Gives null for names with no matching schema, which ends path resolution at that step.
     */
    override fun findChildObject(name: String) = objects[name]
  }

  /**
   * Only the first registered extension is ever used, both for collecting usages and for renaming.
   */
  interface UsagesHandler {
    companion object {
      val EP_NAME: ExtensionPointName<UsagesHandler> = ExtensionPointName.create("com.intellij.kubernetes.helm.helmUsageHandler")
    }

    fun collectUsages(pathInChart: PathInChart, searchScope: SearchScope): Collection<PsiElement>

    fun renameUsage(element: PsiElement, newName: String)
  }
}
