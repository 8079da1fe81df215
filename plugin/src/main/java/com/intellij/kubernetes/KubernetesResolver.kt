/*
 * Finds Kubernetes resource mappings in project YAML files or Helm chart templates and picks label
 * declarations, selectors, referrers and kustomize patch references out of them. Most public
 * finders build a SearchRequest (chart, required words, scope) and pass it to
 * findAllResourceMappingsAsSequence. That method gets candidate files from getYamlFilesInScope,
 * either a chart family's templates or a word-index search through processKubernetesResourceFiles.
 * It then yields each document's top-level mapping, which the finders probe along fixed key paths
 * with findElement. Two finders run through queryCache, and the kustomize patch search walks its
 * own key paths over a separate word-index query.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.references.InClusterResourceElement
import com.intellij.kubernetes.references.KubernetesMapResourceEntryReference
import com.intellij.kubernetes.references.KubernetesResourceReference
import com.intellij.kubernetes.util.PsiQueryCache
import com.intellij.lang.Language
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.cache.CacheManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.ProjectScope
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.UsageSearchContext
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Plow
import kotlin.experimental.or
import org.jetbrains.yaml.YAMLFileType
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLValue
import com.intellij.openapi.components.ServiceManager
import com.intellij.psi.PsiFile

/**
 * One instance per project, reached through getKubernetesResolver; its only state is queryCache.
 */
@Service(Service.Level.PROJECT)
class KubernetesResolver(internal val project: Project) {

    companion object {
        /**
         * Resource kinds mapped to key names that refer to an object of that kind in addition to
         * "name".
         */
        private val kubernetesObjectReferrerNames = mapOf(
            "Secret" to listOf("secretName")
        )

        /**
         * Always includes "name"; for example "Secret" gives [name, secretName], while any other
         * kind gives only [name], because the map lookup is an exact, case-sensitive key match.
         */
        private fun getReferrerNamesForResourceKind(resourceKind: String): Collection<String> {
            val result = mutableListOf("name")
            kubernetesObjectReferrerNames[resourceKind]?.also {
                result += it
            }
            return result
        }

        /**
         * Wraps a file predicate as a scope that searches module content but not libraries;
         * crossinline is needed because the predicate is captured by the anonymous object.
         */
        private inline fun globalSearch(crossinline predicate: (VirtualFile) -> Boolean): GlobalSearchScope {
            return object : GlobalSearchScope() {
                override fun contains(file: VirtualFile): Boolean = predicate(file)
                override fun isSearchInModuleContent(aModule: Module): Boolean = true
                override fun isSearchInLibraries(): Boolean = false
            }
        }
    }

    /**
     * Parameters of one search: a non-null chart limits the search to that chart family's
     * templates; otherwise searchInCharts decides whether Helm template files stay in the
     * word-index search, every word in withWords must occur in a candidate file, and scope filters
     * files in both branches.
     */
    internal inner class SearchRequest private constructor(
        val chart: Chart?,
        val searchInCharts: Boolean,
        val withWords: Collection<String>,
        val scope: GlobalSearchScope
    ) {
        /**
         * The chart comes from the template that holds the context element, and Helm template
         * files are kept in the index search only when the element is an InClusterResourceElement;
         * a missing scope means the whole project.
         */
        constructor(
            contextElement: PsiElement?,
            withWords: Collection<String> = emptyList(),
            scope: SearchScope? = null
        ) : this(
            chart = getChartByElement(contextElement),
            searchInCharts = contextElement is InClusterResourceElement,
            withWords = withWords,
            scope = scope?.let(::toGlobalSearchScope) ?: ProjectScope.getProjectScope(project)
        )

        /**
         * Used with a known chart; when that chart is null the index search always drops Helm
         * template files.
         */
        constructor(chart: Chart?,
                    withWords: Collection<String> = emptyList(),
                    scope: SearchScope? = null
        ) : this(
            chart = chart,
            searchInCharts = false,
            withWords = withWords,
            scope = scope?.let(::toGlobalSearchScope) ?: ProjectScope.getProjectScope(project)
        )
    }

    /**
     * Backs the two cached finders; performQuery is given the chart and the query strings together
     * with the computation that produces the result.
     */
    private val queryCache = PsiQueryCache(project, project)

    /**
     * Yields at most one declaration per resource mapping, since findTargetLabelDeclaration stops
     * at the first matching path; only labelName is used as an index word.
     */
    fun findTargetLabelDeclarationsForNavigation(contextElement: PsiElement?, labelName: String, labelValue: String?): Collection<YAMLKeyValue> {
        val request = SearchRequest(contextElement, listOf(labelName))
        return queryCache.performQuery(request.chart, labelName, labelValue) {
            findAllResourceMappingsAsSequence(request)
                .mapNotNull { findTargetLabelDeclaration(it, labelName, labelValue) }
                .toList()
        }
    }

    /**
     * Same search over the whole project.
     */
    fun findTargetLabelDeclarationsForUsages(contextElement: PsiElement?, labelName: String, labelValue: String?): Collection<YAMLKeyValue> {
        return findTargetLabelDeclarationsForUsages(ProjectScope.getProjectScope(project), contextElement, labelName, labelValue)
    }

    /**
     * Unlike the navigation finder, every matching path of a mapping contributes and the result is
     * not cached, so a label declared both under the pod template and under the object's own
     * metadata gives two entries.
     */
    fun findTargetLabelDeclarationsForUsages(scope: SearchScope, contextElement: PsiElement?, labelName: String, labelValue: String?): List<YAMLKeyValue> {
        return findAllResourceMappingsAsSequence(
            SearchRequest(
            contextElement = contextElement,
            withWords = listOf(labelName),
            scope = scope
            )
        )
            .flatMap { mapping ->
                findTargetLabelDeclarationsAsSequence(mapping, labelName, labelValue)
            }
            .toList()
    }

    /**
     * A .yaml resource is scanned for the [`labelName`:!null] declaration.
     *
     * @return the declaration of [`labelName`:!null]  in the .yaml resource's entity mapping that declares a pod
     */
    internal fun findTargetLabelDeclaration(resourceMapping: YAMLMapping, labelName: String, labelValue: String?): YAMLKeyValue? {
        // A null labelValue accepts any value. A path whose key exists but whose value differs
        // does not end the search; for example, with labelValue "web",
        // spec.template.metadata.labels.app = "api" is skipped and metadata.labels.app = "web" is
        // returned.
        val hasGivenValue: (YAMLKeyValue) -> Boolean = { labelValue == null || it.valueText == labelValue }
        // spec → template → metadata → labels
        findElement(resourceMapping, "spec", "template", "metadata", "labels", labelName)?.also {
            if (hasGivenValue(it)) return it
        }
        // but also :
        //   template → metadata → labels
        findElement(resourceMapping, "template", "metadata", "labels", labelName)?.also {
            if (hasGivenValue(it)) return it
        }
        // ... or :
        //    metadata → labels
        findElement(resourceMapping, "metadata", "labels", labelName)?.also {
            if (hasGivenValue(it)) return it
        }
        return null
    }

    /**
     * All three findElement calls run as soon as sequenceOf is built, and only the results are
     * filtered lazily; null paths drop out before the value check.
     */
    private fun findTargetLabelDeclarationsAsSequence(resourceMapping: YAMLMapping, labelName: String, labelValue: String?): Sequence<YAMLKeyValue> {
        val hasGivenValue: (YAMLKeyValue) -> Boolean = { labelValue == null || it.valueText == labelValue }
        return sequenceOf(
            // spec → template → metadata → labels
            findElement(resourceMapping, "spec", "template", "metadata", "labels", labelName),
            // but also :
            //   template → metadata → labels
            findElement(resourceMapping, "template", "metadata", "labels", labelName),
            // ... or :
            //    metadata → labels
            findElement(resourceMapping, "metadata", "labels", labelName)
        )
            .filterNotNull()
            .filter(hasGivenValue)
    }

    /**
     * A .yaml resource is scanned for pod label declarations.
     *
     * @return the key-value entity under which pod label declarations are defined
     */
    internal fun findTargetLabelContainer(resourceMapping: YAMLMapping): YAMLKeyValue? {
        // spec → template → metadata → labels
        findElement(resourceMapping, "spec", "template", "metadata", "labels")?.also {
            return it
        }
        // but also :
        //   template → metadata → labels
        findElement(resourceMapping, "template", "metadata", "labels")?.also {
            return it
        }
        // ... or :
        //    metadata → labels
        findElement(resourceMapping, "metadata", "labels")?.also {
            return it
        }
        return null
    }

    /**
     * Each mapping contributes its first found container in the order pod template, bare template,
     * then metadata; takeIf filters those containers, and files without the word "labels" are
     * never opened.
     */
    fun findTargetLabelContainers(contextElement: PsiElement?, takeIf: (YAMLKeyValue) -> Boolean): List<YAMLKeyValue> {
        return findAllResourceMappingsAsSequence(SearchRequest(contextElement, listOf("labels")))
            .mapNotNull { findTargetLabelContainer(it) }
            .filter(takeIf)
            .toList()
    }

    /**
     * A key-value counts when its key is a referrer name for the kind, its value equals
     * objectName, and the key that holds its mapping starts with the kind ignoring case; for
     * "Secret", both secretRef: {name: db} and secret: {secretName: db} match objectName "db",
     * while name: db directly under metadata does not.
     */
    fun findKubernetesObjectReferrers(scope: SearchScope, contextElement: PsiElement?, objectName: String, resourceKind: String): Collection<YAMLKeyValue> {
        val referrerNames = getReferrerNamesForResourceKind(resourceKind)
        return findAllResourceMappingsAsSequence(SearchRequest(contextElement, listOf(objectName), scope))
            .flatMap { mapping ->
                PsiTreeUtil.findChildrenOfType(mapping, YAMLKeyValue::class.java).asSequence()
                    .filter { it.keyText in referrerNames && it.valueText == objectName }
                    .filter { keyValue ->
                        (keyValue.parentMapping?.parent as? YAMLKeyValue)?.keyText?.startsWith(resourceKind, ignoreCase = true) == true
                    }
            }
            .toList()
    }

    /**
     * Candidates are "key" entries whose value equals key; one is kept only when its value carries
     * a KubernetesMapResourceEntryReference whose MapEntryInfo equals the one built here from
     * kind, objectName and key. The file must contain "key", key and objectName as words.
     */
    fun findKubernetesMapObjectEntryReferrers(scope: SearchScope, contextElement: PsiElement?, key: String, objectName: String, resourceKind: String): Collection<YAMLKeyValue> {
        val mapEntryInfo = KubernetesMapResourceEntryReference.MapEntryInfo(KubernetesResourceReference.ResourceInfo(resourceKind, objectName), key)
        return findAllResourceMappingsAsSequence(SearchRequest(contextElement, listOf("key", key, objectName), scope))
            .flatMap { mapping ->
                PsiTreeUtil.findChildrenOfType(mapping, YAMLKeyValue::class.java).asSequence()
                    .filter { it.keyText == "key" && it.valueText == key }
                    .filter { keyValue ->
                        keyValue.value?.references?.any { reference ->
                            reference is KubernetesMapResourceEntryReference && reference.mapEntryInfo == mapEntryInfo
                        } == true
                    }
            }
            .toList()
    }

    /**
     * Same search over the whole project.
     */
    fun findLabelReferrers(contextElement: PsiElement?, labelName: String, labelValue: String?): Collection<YAMLKeyValue> {
        val scope = GlobalSearchScope.projectScope(project)
        return findLabelReferrers(scope, contextElement, labelName, labelValue)
    }

    /**
     * Files must contain both "selector" and labelName; each mapping contributes at most one
     * selector entry.
     */
    fun findLabelReferrers(scope: SearchScope, contextElement: PsiElement?, labelName: String, labelValue: String?): Collection<YAMLKeyValue> {
        return findAllResourceMappingsAsSequence(SearchRequest(contextElement, listOf("selector", labelName), scope))
            .mapNotNull { findSelectorLabel(it, labelName, labelValue) }
            .toList()
    }

    /**
     * spec.selector.matchLabels is tried first, then labels written directly under spec.selector;
     * a matchLabels entry with the wrong value still lets the plain selector form match.
     */
    private fun findSelectorLabel(resourceMapping: YAMLMapping, labelName: String, labelValue: String?): YAMLKeyValue? {
        val hasGivenValue: (YAMLKeyValue) -> Boolean = { labelValue == null || it.valueText == labelValue }
        findElement(resourceMapping, "spec", "selector", "matchLabels", labelName)?.also {
            if (hasGivenValue(it)) return it
        }
        // but also :
        //   selector
        findElement(resourceMapping, "spec", "selector", labelName)?.also {
            if (hasGivenValue(it)) return it
        }
        return null
    }

    /**
     * Each mapping can give both its pod label container and its selector container; since "spec"
     * and "selector" are required words, files without a selector are skipped even when they
     * declare labels.
     */
    fun findAllLabelContainers(contextElement: PsiElement?): List<YAMLKeyValue> {
        return findAllResourceMappingsAsSequence(SearchRequest(contextElement, listOf("spec", "selector")))
            .flatMap { mapping ->
                sequenceOf(findTargetLabelContainer(mapping), findMatchLabelContainer(mapping)).filterNotNull()
            }
            .toList()
    }

    /**
     * Prefers matchLabels; otherwise the whole selector key-value is returned, whatever it holds.
     */
    private fun findMatchLabelContainer(mapping: YAMLMapping): YAMLKeyValue? {
        // spec → selector → matchLabels
        findElement(mapping, "spec", "selector", "matchLabels")?.also {
            return it
        }
        // but also :
        //   spec → selector
        findElement(mapping, "spec", "selector")?.also {
            return it
        }
        return null
    }

    /**
     * Same search over the whole project.
     */
    fun findAllMatchingSelectors(declaredLabels: YAMLMapping): Collection<YAMLKeyValue> {
        return findAllMatchingSelectors(declaredLabels, ProjectScope.getProjectScope(project))
    }

    /**
     * Finds references to patchFile from YAML files that list it under patchesStrategicMerge or as
     * the path of a patches item. The result is a lazy, cancellable Plow, so files are only
     * searched as it is consumed.
     */
    fun findKustomizeStrategicMergePatchReferences(patchFile: YAMLFile): Plow<PsiReference> {

        // Asks the word index for files holding every key of path in code, walks each document's
        // top-level mapping along path, and keeps only the references of the found scalars that
        // resolve to referenceTarget.
        fun queryReferences(
            scope: GlobalSearchScope,
            psiManager: PsiManager,
            path: List<String>,
            referenceTarget: PsiNamedElement
        ): Plow<PsiReference> {
            return Plow
                .of<VirtualFile> { processor ->
                    CacheManager.getInstance(project)
                        .processVirtualFilesWithAllWords(path, UsageSearchContext.IN_CODE, scope, true, processor)
                }
                .mapNotNull { file -> psiManager.findFile(file) as? YAMLFile }
                .flatMapSeq { file ->
                    file.documents.asSequence()
                        .mapNotNull { it.topLevelValue as? YAMLMapping }
                        .flatMap { queryScalarElements(it, path) }
                        .flatMap { it.references.asSequence() }
                        .filter { it.isReferenceTo(referenceTarget) }
                }
        }

        val manager = PsiManager.getInstance(project)
        // Project files of the YAML file type, further limited to files that PSI actually parses
        // as YAMLFile.
        val searchScope = GlobalSearchScope.getScopeRestrictedByFileTypes(GlobalSearchScope.projectScope(project), YAMLFileType.YML)
            .intersectWith(object : GlobalSearchScope() {
                override fun contains(file: VirtualFile): Boolean = manager.findFile(file) is YAMLFile
                override fun isSearchInModuleContent(aModule: Module): Boolean = true
                override fun isSearchInLibraries(): Boolean = false
            })

        // Each path shape runs its own index query, and their results are joined in this order.
        return Plow.ofIterable(
            listOf(
               listOf("patchesStrategicMerge"),
               listOf("patches", "path")
            )
        )
            .flatMap { path -> queryReferences(searchScope, manager, path, patchFile) }
            .cancellable()
    }

    /**
     * A mapping step consumes one key of path; an empty path here yields nothing, so a mapping
     * itself never counts as a result. For [patches, path] on patches: [{path: a.yaml}, {path:
     * b.yaml}], the lookup of "patches" gives a sequence, each item consumes "path", and the
     * result is a.yaml and b.yaml.
     */
    internal fun queryScalarElements(mapping: YAMLMapping, path: List<String>): Sequence<YAMLScalar> {
        if (path.isEmpty())
            return emptySequence()

        val nextPathElement = path.first()
        val subPath = path.subList(1, path.size)
        val value = mapping[nextPathElement]

        return if (value != null)
            queryScalarElements(value, subPath)
        else
            emptySequence()
    }

    /**
     * A sequence consumes no key: with an empty path its scalar items are the result, so
     * patchesStrategicMerge: [a.yaml, b.yaml] gives both scalars; otherwise the same path is
     * applied to each item.
     */
    private fun queryScalarElements(sequence: YAMLSequence, path: List<String>): Sequence<YAMLScalar> {
        if (path.isEmpty())
            return sequence.items.asSequence().mapNotNull { it.value as? YAMLScalar }
        return sequence.items.asSequence().flatMap { item ->
            item.value?.let { value ->
                queryScalarElements(value, path)
            } ?: emptySequence<YAMLScalar>()
        }
    }

    /**
     * A scalar counts only when the path is used up; any other value kind yields nothing.
     */
    private fun queryScalarElements(value: YAMLValue, path: List<String>): Sequence<YAMLScalar> {
        return when (value) {
            is YAMLMapping -> {
                queryScalarElements(value, path)
            }
            is YAMLSequence -> {
                queryScalarElements(value, path)
            }
            is YAMLScalar -> {
                if (path.isEmpty()) sequenceOf(value) else emptySequence()
            }
            else -> {
                emptySequence()
            }
        }
    }

    /**
     * A selector matches when its value is a mapping and each of its entries has an equal value
     * among declaredLabels; an empty selector mapping matches any labels, and a scalar selector
     * matches none. The search is confined to the chart whose template holds declaredLabels, if
     * there is one.
     */
    private fun findAllMatchingSelectors(declaredLabels: YAMLMapping, scope: GlobalSearchScope): Collection<YAMLKeyValue> {
        val manager = project.service<ChartManager>()
        val chart = manager.findChartByTemplateElement(declaredLabels)
        return findSelectors(chart, scope) { selector ->
            val selectorLabels = selector.value as? YAMLMapping
            selectorLabels != null && selectorLabels.keyValues.all { label ->
                declaredLabels.getKeyValueByKey(label.keyText)?.valueText == label.valueText
            }
        }
    }

    /**
     * Each mapping contributes at most one selector container, which takeIf then tests.
     */
    private fun findSelectors(chart: Chart?, scope: GlobalSearchScope, takeIf: (YAMLKeyValue) -> Boolean): Collection<YAMLKeyValue> {
        return findAllResourceMappingsAsSequence(
            SearchRequest(
                chart = chart,
                withWords = listOf("spec", "selector"),
                scope = scope
            )
        )
            .mapNotNull { findMatchLabelContainer(it) }
            .filter(takeIf)
            .toList()
    }

    /**
     * Invalid files are dropped, and documents whose top-level value is not a mapping add nothing.
     */
    private fun findAllResourceMappingsAsSequence(request: SearchRequest): Sequence<YAMLMapping> {
        val psiMan = PsiManager.getInstance(project)
        return getYamlFilesInScope(request)
            .asSequence()
            .mapNotNull { psiMan.findFile(it) as? YAMLFile }
            .filter { it.isValid }
            .flatMap { it.documents.asSequence() }
            .flatMap { listOfNotNull(it.topLevelValue as? YAMLMapping).asSequence() }
    }

    /**
     * Passes to processor every file in scope that contains all of words plus apiVersion and kind,
     * in code or in strings. Files qualify by a yaml or yml extension or by the YAML file type,
     * and Helm template files are removed unless withHelmFiles is set.
     */
    private fun processKubernetesResourceFiles(
        scope: GlobalSearchScope,
        words: Collection<String>,
        withHelmFiles: Boolean,
        processor: (VirtualFile) -> Boolean
    ) {
        // Every resource declares apiVersion and kind, so requiring them lets the index skip YAML
        // files that hold no resource.
        val allWords = words + listOf("apiVersion", "kind")
        val yamlScope = globalSearch { file -> file.extension == "yaml" || file.extension == "yml" }
        // Helm files are excluded only when a HelmYAML language is registered with a file type;
        // otherwise notHelmScope stays null and no extra limit applies.
        val notHelmScope = when (withHelmFiles) {
            true -> null
            else -> {
                Language.findLanguageByID("HelmYAML")
                    ?.let { FileTypeManager.getInstance().findFileTypeByLanguage(it) }
                    ?.let { helmTemplateFileType -> globalSearch { file -> file.fileType != helmTemplateFileType } }
            }
        }
        val scope = scope
            .intersectWith(yamlScope)
            .uniteWith(GlobalSearchScope.getScopeRestrictedByFileTypes(scope, YAMLFileType.YML))
            .let { searchScope ->
                notHelmScope?.let { helmScope ->
                    searchScope.intersectWith(helmScope)
                }
                    ?: searchScope
            }

        // The two search contexts are combined as flags and narrowed to the short the index API
        // takes; the trailing true asks for case-sensitive word matching.
        CacheManager.getInstance(project)
            .processVirtualFilesWithAllWords(
                allWords,
                (UsageSearchContext.IN_CODE or UsageSearchContext.IN_STRINGS).toShort(),
                scope,
                true
            ) { file ->
                processor(file)
            }
    }

    /**
     * Cached; a non-null name must equal metadata.name and a non-null kind must equal kind, while
     * a null argument applies no filter and adds no index word.
     */
    fun findKubernetesResourceObjects(chart: Chart?, name: String?, resourceKind: String?): Collection<YAMLMapping> {
        return queryCache.performQuery(chart, name, resourceKind) {
            findAllResourceMappingsAsSequence(
                SearchRequest(
                    chart, listOfNotNull(name, resourceKind)
                )
            )
                .let { results ->
                    if (name != null) {
                        results.filter { findElement(it, "metadata", "name")?.valueText == name }
                    } else {
                        results
                    }
                }.let { results ->
                    if (resourceKind != null)
                        results.filter { findElement(it, "kind")?.valueText == resourceKind }
                    else
                        results
                }
                .toList()
        }
    }

    /**
     * With no chart the word index decides the files. With a chart, template files of the charts
     * that Chart.forAllCharts visits from the topmost chart are kept when in scope, and withWords
     * is not applied to them.
     */
    private fun getYamlFilesInScope(request: SearchRequest): Collection<VirtualFile> {
        return if (request.chart == null) {
            ArrayList<VirtualFile>().also { result ->
                processKubernetesResourceFiles(
                    request.scope,
                    request.withWords,
                    request.searchInCharts
                ) { file ->
                    result.add(file)
                    // Returning true keeps the index search going, so every matching file is
                    // collected.
                    true
                }
            }
        } else {
            ArrayList<VirtualFile>().also { result ->
                Chart.forAllCharts(
                    request.chart.topmostChart
                ) { chart ->
                    chart.allTemplateFiles.filterTo(result) { request.scope.contains(it) }
                    true
                }
            }
        }
    }

    /**
     * A local scope becomes the set of its files, so the search covers those whole files; any
     * other non-global scope is wrapped and asked file by file.
     */
    private fun toGlobalSearchScope(scope: SearchScope): GlobalSearchScope {
        return when (scope) {
            is GlobalSearchScope -> scope
            is LocalSearchScope -> GlobalSearchScope.filesScope(project, scope.virtualFiles.toList())
            else -> object : GlobalSearchScope() {
                override fun contains(file: VirtualFile): Boolean = scope.contains(file)
                override fun isSearchInModuleContent(aModule: Module): Boolean = true
                override fun isSearchInLibraries(): Boolean = false
            }
        }
    }

    /**
     * A null context element gives no chart, which sends the search to the word index instead of
     * chart templates.
     */
    private fun getChartByElement(contextElement: PsiElement?): Chart? {
        if (contextElement == null)
            return null
        val manager = project.service<ChartManager>()
        return manager.findChartByTemplateElement(contextElement)
    }
}

/**
 * Returns the project's KubernetesResolver service instance.
 */
fun getKubernetesResolver(project: Project): KubernetesResolver {

  return ServiceManager.getService(project, KubernetesResolver::class.java)
}

/**
 * Returns the resolver of the project that owns the file.
 */
fun getKubernetesResolver(psiFile: PsiFile): KubernetesResolver {

  return getKubernetesResolver(psiFile.project)
}
