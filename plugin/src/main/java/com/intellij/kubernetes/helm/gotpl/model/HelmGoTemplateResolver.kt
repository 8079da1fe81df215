/*
 * Resolves Helm Go template references within one project. Field-chain references become an
 * ObjectPath in their chart, which is handed to the project's HelmResolver. Function references
 * are looked up in a synthetic object built from the chart model's functions. Template `define`
 * statements, and the string literals that reference them, are found by walking the template files
 * of the topmost chart and its subcharts through Chart.forAllCharts. Usages of a chart path come
 * from a case-sensitive word search over the chart's template files, and renaming swaps the
 * identifier element.
 */
package com.intellij.kubernetes.helm.gotpl.model

import com.goide.template.GoTemplateLanguage
import com.goide.template.GoTemplateTypes
import com.goide.template.psi.GoTemplateDefineStatement
import com.goide.template.psi.GoTemplateFieldChainExpr
import com.goide.template.psi.GoTemplateFile
import com.goide.template.psi.GoTemplateLiteral
import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.createGoTemplateIdentifier
import com.intellij.kubernetes.helm.getOwnerFieldChain
import com.intellij.kubernetes.helm.getStringFromStringLiteral
import com.intellij.kubernetes.helm.isFunctionReference
import com.intellij.kubernetes.helm.isIdentifier
import com.intellij.kubernetes.helm.isTemplateReference
import com.intellij.kubernetes.helm.model.HelmObject
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.kubernetes.helm.model.ObjectPath
import com.intellij.kubernetes.helm.model.PathInChart
import com.intellij.kubernetes.helm.model.SchemaBasedObject
import com.intellij.model.search.SearchContext
import com.intellij.model.search.SearchService
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.psi.util.PsiTreeUtil

/**
 * Service to resolve go templates
 */
@Service(Service.Level.PROJECT)
class HelmGoTemplateResolver(private val project: Project) : Disposable {

  /**
   * Fetched once when the service is built; every non-function reference resolution is delegated
   * to it.
   */
  private val resolver = project.service<HelmResolver>()

  /**
   * Adapter that lets HelmResolver request Go template usages and renames; it looks the service up
   * again on each call instead of keeping a reference.
   */
  class UsageHandler(private val project: Project) : HelmResolver.UsagesHandler {

    override fun collectUsages(pathInChart: PathInChart, searchScope: SearchScope): Collection<PsiElement> =
      project.service<HelmGoTemplateResolver>().collectUsages(pathInChart, searchScope)

    override fun renameUsage(element: PsiElement, newName: String) =
      project.service<HelmGoTemplateResolver>().renameUsage(element, newName)
  }

  companion object {
    fun getInstance(project: Project) = project.service<HelmGoTemplateResolver>()

    /**
     * Builds a new pseudo-object on every call, used only as a lookup root. Its children are the
     * chart model's functions, and it is neither a function nor renameable, and needs no value
     * definition.
     */
    private fun getFunctionsRoot(chart: Chart): HelmObject = object : HelmObject {
      override val name: String
        get() = "<rootFunctions>"
      override fun isRequired() = false
      override fun isFunction() = false
      override fun isDeprecated() = false
      override fun isRenameable() = false
      override fun isOverridable() = false
      override val mustHaveValueDefinition: Boolean
        get() = false

      // Evaluated once when the anonymous object is created; the function names become the child
      // names returned by names.
      private val functions = chart.model.functions.mapValues { (_, function) -> SchemaBasedObject(function) }

      override val names: Set<String> get() = functions.keys
      override fun findChildObject(name: String): HelmObject? = functions[name]
    }
  }

  /**
   * Tries to find the usage or definition of [refElement] and, if a definition is found, resolves the [HelmObject] of that definition.
   *
   * E.g. for a value usage, [resolveObjectsByReference] will return the definition of the value,
   * for a value definition, it will return the value and
   * for a function, a [HelmObject] for the function.
   *
   * The returned definition may still be a [HelmObject] composed of multiple candidates, if possible.
   *
   * [onlyNavigatable] if this is set, only resolves objects where we can navigate to the definition
   */
  fun resolveObjectsByReference(refElement: PsiElement, onlyNavigatable: Boolean = false): Collection<HelmObject> =
    resolveObjectsByReference(refElement, false, true, onlyNavigatable)

  /**
   * Like [resolveObjectsByReference], but returns the parent objects
   */
  fun resolveParentObjectsByReference(refElement: PsiElement): Collection<HelmObject> =
    resolveObjectsByReference(refElement, true, false, false)

  /**
   * The takeParent flag resolves the parent of the referenced path instead of the path itself. The
   * stopOnFirst flag is passed to HelmResolver: the public resolve call passes true, while the
   * parent variant passes false.
   */
  private fun resolveObjectsByReference(
    refElement: PsiElement,
    takeParent: Boolean,
    stopOnFirst: Boolean,
    onlyNavigatable: Boolean
  ): Collection<HelmObject> {
    // Elements belonging to another project resolve to nothing rather than to this project's
    // charts.
    if (refElement.project != project) return emptyList()
    val chart = Chart.getChartByTemplateElement(refElement) ?: return emptyList()
    if (isFunctionReference(refElement)) {
      val funcRoot = getFunctionsRoot(chart)
      // For a function reference, the parent is always the function root. Otherwise the
      // identifier's text is looked up, and a missing identifier or an unknown function name gives
      // an empty list.
      return if (takeParent) listOf(funcRoot)
      else extractIdentifier(refElement)?.let { listOfNotNull(funcRoot.findChildObject(it.text)) } ?: emptyList()
    }
    val referenceElement = getOwnerFieldChain(refElement) ?: return emptyList()
    // When takeParent is set and the path has no parent, the whole resolution returns empty
    // instead of falling back to the path itself.
    val objectPath = ObjectPath.fromReference(referenceElement).let { if (takeParent) it.getParent() ?: return emptyList() else it }
    return resolver.resolveByObjectPath(
      PathInChart(objectPath, chart),
      onlyNavigatable,
      stopOnFirst
    )
  }

  /**
   * Get the path in the chart by a Go template reference
   */
  fun getPathInChartByGoTemplateReference(refElement: PsiElement): PathInChart? {
    // Function references have no object path in the chart, so they yield null.
    if (isFunctionReference(refElement)) return null
    val chart = Chart.getChartByTemplateElement(refElement) ?: return null
    val referenceElement = getOwnerFieldChain(refElement) ?: return null
    val objectPath = ObjectPath.fromReference(referenceElement)
    return PathInChart(objectPath, chart)
  }

  /**
   * Resolves the template definition referenced by [ref]
   */
  fun resolveTemplateDefinitionByReference(ref: GoTemplateStringLiteral): GoTemplateDefineStatement? {
    if (ref.project != project) return null
    val chart = project.service<ChartManager>().findChartByTemplateElement(ref) ?: return null
    // Searching from the topmost chart makes definitions in the parent chart and in sibling
    // subcharts visible as well.
    val chartToSearch = chart.topmostChart
    val templateName = getStringFromStringLiteral(ref)
    val psiManager = ref.manager

    var found: GoTemplateDefineStatement? = null
    // Within one chart, the first matching define in the first file of allTemplateFiles wins. The
    // callback returns false once a match exists. found is reassigned for every visited chart, so
    // the result is what the last visited chart produced.
    Chart.forAllCharts(chartToSearch) { c ->
      val allFiles = c.allTemplateFiles.mapNotNull { psiManager.findFile(it) as? GoTemplateFile }
      val element = allFiles.firstNotNullOfOrNull { file ->
        PsiTreeUtil.findChildrenOfType(file, GoTemplateDefineStatement::class.java).firstOrNull { templateDef ->
          templateName == templateDef.stringLiteral?.let { getStringFromStringLiteral(it) }
        }
      }
      found = element
      element == null
    }
    return found
  }

  /**
   * Finds all template definitions (like `{{ define bar }}`) across all templates of the topmost chart of [chart] and its subcharts
   */
  fun getAllTemplateDefinitions(chart: Chart): Collection<GoTemplateDefineStatement> {
    // Every define from every chart is collected, so two definitions with the same name both
    // appear.
    val result = mutableListOf<GoTemplateDefineStatement>()
    val psiManager = PsiManager.getInstance(project)
    Chart.forAllCharts(chart.topmostChart) { c ->
      c.allTemplateFiles
        .mapNotNull { psiManager.findFile(it) as? GoTemplateFile }
        .forEach { file -> result.addAll(PsiTreeUtil.collectElementsOfType(file, GoTemplateDefineStatement::class.java)) }
      // Always true, unlike the early-stopping walk in resolveTemplateDefinitionByReference.
      true
    }
    return result
  }

  /**
   * Finds usages of the definition in all templates of the topmost chart and its subcharts
   */
  fun findTemplateUsages(definition: GoTemplateDefineStatement, scope: SearchScope): Collection<GoTemplateStringLiteral> {
    if (definition.project != project) return emptyList()
    val chart = project.service<ChartManager>().findChartByTemplateElement(definition) ?: return emptyList()
    val chartToSearch = chart.topmostChart
    // A define whose name literal is missing has no name to match, so no usages are reported.
    val definitionName = definition.stringLiteral?.let { getStringFromStringLiteral(it) } ?: return emptyList()
    val result = mutableListOf<GoTemplateStringLiteral>()
    Chart.forAllCharts(chartToSearch) { c ->
      val allFiles = c.allTemplateFiles.filter { isInScope(scope, it) }
      // A literal counts only if its text equals the define name and it sits in a
      // template-reference position. A plain string that happens to equal the name is skipped.
      allFiles
        .mapNotNull { definition.manager.findFile(it) as? GoTemplateFile }
        .forEach { file ->
          result.addAll(PsiTreeUtil.collectElementsOfType(file, GoTemplateStringLiteral::class.java)
                          .filter { definitionName == getStringFromStringLiteral(it) && isTemplateReference(it) })
        }
      true
    }
    return result
  }

  /**
   * Only a LocalSearchScope narrows the files; any other scope type, including a global one,
   * accepts every template file here.
   */
  private fun isInScope(searchScope: SearchScope, file: VirtualFile): Boolean =
    searchScope !is LocalSearchScope || searchScope.contains(file)

  /**
   * Literals and field chains yield their identifier child, and a bare identifier returns itself;
   * any other element gives null.
   */
  fun extractIdentifier(element: PsiElement): PsiElement? {
    return when (element) {
      is GoTemplateLiteral -> element.identifier
      is GoTemplateFieldChainExpr -> element.identifier
      else -> if (isIdentifier(element)) element else null
    }
  }

  /**
   * Find usages of [pathInChart]
   */
  fun collectUsages(pathInChart: PathInChart, searchScope: SearchScope): Collection<PsiElement> {
    // Shadows the service's project with the chart's project for the search below.
    val project = pathInChart.chart.project

    val templateFileScope =
      GlobalSearchScope.filesScope(
        project,
        pathInChart.chart.allTemplateFiles
      )

    // Restricts the search to this chart's own template files and to whatever the caller's scope
    // allows.
    val scope = templateFileScope.intersectWith(searchScope)

    // Only the last path segment is searched as a word. For a path ending in tag, every tag in Go
    // template code is a candidate, and an empty path returns an empty list.
    val word = pathInChart.objectPath.fullPath.lastOrNull() ?: return emptyList()
    return SearchService.getInstance()
      .searchWord(project, word)
      .inFilesWithLanguage(GoTemplateLanguage.INSTANCE)
      .inScope(scope)
      .inContexts(SearchContext.IN_CODE)
      .caseSensitive(true)
      .buildQuery { leafOccurrence ->
        val start = leafOccurrence.start
        // A hit is kept only if it is an identifier inside a field chain, its text equals the word
        // exactly, and its chain's path is weakly equivalent to the target. So a tag under some
        // other parent object is dropped.
        val parent = start.parent
        if (isIdentifier(start) && parent is GoTemplateFieldChainExpr
            && StringUtil.equals(start.text, word) && pathInChart.objectPath.weaklyEquivalent(ObjectPath.fromReference(parent))) listOf(start)
        else emptyList()
      }
      .findAll()
  }

  /**
   * Rename the [element] to [newName]
   */
  fun renameUsage(element: PsiElement, newName: String) {
    // Only IDENTIFIER tokens may be renamed; the check runs only when JVM assertions are enabled.
    assert(element.node.elementType == GoTemplateTypes.IDENTIFIER) { "Unknown element type: $element" }
    element.replace(createGoTemplateIdentifier(project, newName))
  }

  /**
   * The service holds no resources, so there is nothing to release.
   */
  override fun dispose() {
  }
}
