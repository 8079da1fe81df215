/*
 * Resolves references in Helm chart templates to GoTemplateObject models, and finds definitions,
 * usages and overrides across a chart hierarchy. Each entry point first maps a PSI element to its
 * Chart. It then builds an ObjectPath, either from a field chain or from the values file that
 * holds a definition, and resolves that path with ChartObjectResolver in one or more charts.
 * Values under an overridable top object are looked up across superCharts and subCharts. upshift
 * and downshift translate a path between a chart and its parent or child, and the walk helpers
 * collect results in a fixed order. Values.global paths keep the same path in every chart, while
 * other paths are rewritten at each step.
 */
package com.intellij.kubernetes.helm.model

import com.goide.template.psi.GoTemplateDefineStatement
import com.goide.template.psi.GoTemplateFieldChainExpr
import com.goide.template.psi.GoTemplateFile
import com.goide.template.psi.GoTemplateLiteral
import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.kubernetes.helm.ChartsModificationListener
import com.intellij.kubernetes.helm.ownerFieldChain
import com.intellij.kubernetes.helm.getStringFromStringLiteral
import com.intellij.kubernetes.helm.isFunctionReference
import com.intellij.kubernetes.helm.isIdentifier
import com.intellij.kubernetes.helm.isTemplateReference
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.PomTargetPsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.psi.util.PsiTreeUtil

/**
 * Project-level service. Every public entry point that takes a PSI element returns an empty list
 * or null when that element belongs to a different project than the one this instance was created
 * for.
 */
class HelmResolver(private val project: Project) {

    companion object {
        /**
         * Looks up the per-project instance registered with the service manager.
         */
        fun getInstance(project: Project): HelmResolver {
            return ServiceManager.getService(project, HelmResolver::class.java)
        }

        /**
         * True when the path's top object is Values and its first definition is global, as in
         * .Values.global.x. Such values are matched by the same path in every chart of the
         * hierarchy instead of being shifted by chart name.
         */
        fun isGlobalValue(objectPath: ObjectPath): Boolean {
            return objectPath.topObjectName == "Values" && objectPath.topDefinitionName == "global"
        }
    }

    private val chartsModificationListener = ChartsModificationListener(project)

    /**
     * Exposes the values modification tracker of the listener owned by this service, usable as a
     * dependency for cached results that derive from chart values.
     */
    val chartModificationTracker: ModificationTracker = chartsModificationListener.valuesModificationTracker

    /**
     * Resolves the objects that own the member named by refElement, i.e. the objects at the parent
     * of the reference's path. Function references all share the chart's functions root. Other
     * references return every match across the hierarchy, without the navigatable filter and
     * without stopping early. The result is empty when there is no chart, no owning field chain,
     * or the path has no parent.
     */
    fun resolveParentObjectsByReference(refElement: PsiElement): List<GoTemplateObject> {
        if (refElement.project != project) return listOf()
        val chart = Chart.getChartByTemplateElement(refElement)
            ?: return listOf()

        if (refElement.isFunctionReference())
            return listOf(functionsRoot(chart))

        val ownerFieldChain = refElement.ownerFieldChain ?: return listOf()

        val resolveRoot = ObjectPath.fromReference(ownerFieldChain).parent ?: return listOf()

        return resolveByObjectPath(resolveRoot, chart, false, false)
    }

    /**
     * Function references are looked up by identifier text in the functions root. Any other
     * reference goes through resolveByReference with stopOnFirst, so only the first object in walk
     * order is returned. For a non-global overridable value that is the one in this chart, else
     * the nearest one down the path, else the nearest one up.
     */
    fun resolveObjectByReference(refElement: PsiElement, onlyNavigatable: Boolean = false): GoTemplateObject? {
        if (refElement.project != project) return null
        if (refElement.isFunctionReference()) {
            val id = extractIdentifier(refElement) ?: return null
            val chart = Chart.getChartByTemplateElement(refElement) ?: return null
            return functionsRoot(chart).findChildObject(id.text)
        }

        return resolveByReference(refElement, true, onlyNavigatable).firstOrNull()
    }

    /**
     * Finds the object whose value takes effect for the reference, rather than the nearest one.
     * Function references yield null, and non-overridable objects resolve only in this chart.
     */
    fun resolveEffectiveObjectByReference(refElement: PsiElement): GoTemplateObject? {
        if (refElement.project != project) return null

        if (refElement.isFunctionReference()) return null

        val chart = Chart.getChartByTemplateElement(refElement)
            ?: return null

        val ownerFieldChain = refElement.ownerFieldChain ?: return null

        val objectPath = ObjectPath.fromReference(ownerFieldChain)
        val topObjectName = objectPath.topObjectName ?: return null
        val objectResolver = ChartObjectResolver(refElement.project, chart)
        val firstLevelObject = objectResolver.resolveTopObject(topObjectName) ?: return null

        //common case - not overriden values
        if (!firstLevelObject.isOverridable) {
            // An empty definition path means the reference names the top object itself, e.g.
            // .Values, so it is returned without resolving further.
            return if (objectPath.definitionPath.isEmpty()) firstLevelObject else objectResolver.resolveInChart(objectPath)
        }

        //value is overridable, it's possibly overriden in more generic chart, so let's deep dive there
        return if (isGlobalValue(objectPath)) {
            walkUp(objectPath, chart, false, true).lastOrNull() //get last - the object of the topmost chart
        } else {
            // upshiftToTop rewrites the path into the topmost chart's terms. walkDownUp then
            // resolves there first and follows downshifts back toward this chart, so its first
            // result is the value defined in the most generic chart that has one. With stopOnFirst
            // and onlyNavigatable, the walk ends at the first object that has a defining element.
            val (topObjectPath, topChart) = upshiftToTop(objectPath, chart) //get most generic object path
            walkDownUp(topObjectPath, topChart, true, true).firstOrNull() //get first - most generic object
        }
    }

    /**
     * Maps a defining element, such as a key in a values file or a chart's POM target, to its
     * object in the owning chart only, without walking the hierarchy.
     */
    fun resolveObjectByDefiningElement(definingElement: PsiElement): GoTemplateObject? {
        if (definingElement.project != project) return null

        // A ChartPomTarget stands for the whole chart and resolves to its Values root object.
        // Other POM targets fall through to the file-based lookup below.
        if (definingElement is PomTargetPsiElement) {
            val target = definingElement.target as? ChartPomTarget
            if (target != null) {
                return toChartObject(target.chart)
            }
        }

        val chart = Chart.getChartByDefiningElement(definingElement)
            ?: return null
        val objectPath = getObjectPathByDefiningElement(chart, definingElement)
            ?: return null

        return ChartObjectResolver(definingElement.project, chart).resolveInChart(objectPath)
    }

    /**
     * Derives the path the same way as resolveObjectByDefiningElement, but resolves it across the
     * hierarchy and returns every match, including objects without a defining element.
     */
    fun resolveAllObjectsByDefiningElement(definingElement: PsiElement): List<GoTemplateObject> {
        if (definingElement.project != project) return listOf()
        val chart = Chart.getChartByDefiningElement(definingElement)
                ?: return listOf()
        val objectPath = getObjectPathByDefiningElement(chart, definingElement)
                ?: return listOf()

        return resolveByObjectPath(objectPath, chart, false, false)
    }

    /**
     * Wraps the chart model's Values schema as a ChartObject. Map.getValue throws
     * NoSuchElementException if the model has no Values schema.
     */
    fun toChartObject(chart: Chart): GoTemplateObject {
        return ChartObject(project, chart,
            chart.getModel(project).objectSchemas.getValue("Values"), null, false)
    }

    /**
     * Collects objects in super charts that override the value defined by definingElement, nearest
     * parent first. Top objects and non-overridable values return an empty list. With stopOnFirst,
     * at most one object is kept.
     */
    fun findOverridingObjects(definingElement: PsiElement, stopOnFirst: Boolean): List<GoTemplateObject> {
        if (definingElement.project != project) return listOf()
        val chart = Chart.getChartByDefiningElement(definingElement)
                ?: return listOf()
        val objectPath = getObjectPathByDefiningElement(chart, definingElement)
                ?: return listOf()
        val topObjectName = objectPath.topObjectName ?: return listOf()
        val objectResolver = ChartObjectResolver(project, chart)
        val firstLevelObject = objectResolver.resolveTopObject(topObjectName) ?: return listOf()

        if (!firstLevelObject.isOverridable || objectPath.definitionPath.isEmpty()) {
            return listOf()
        }

        val result = mutableListOf<GoTemplateObject>()

        // Starts from the defining chart and applies shift repeatedly. The start position itself
        // is never resolved, only each position reached by a shift. The loop ends when shift
        // returns null or, with stopOnFirst, once something has been collected.
        fun walk(shift: (Pair<ObjectPath, Chart>) -> Pair<ObjectPath, Chart>?) {
            var next: Pair<ObjectPath, Chart>? = objectPath to chart
            while ((!stopOnFirst || result.isEmpty()) && next != null) {
                next = shift(next)
                next?.let {
                    ChartObjectResolver(project, it.second).resolveInChart(it.first)?.let { obj ->
                        if (obj.definingElement !is PomTargetPsiElement)
                            result.add(obj)
                    }
                }
            }
        }

        //global values keep their path in the super charts, other values are upshifted
        if (isGlobalValue(objectPath)) {
            walk { it.second.superChart?.let { superChart -> objectPath to superChart } }
        } else {
            // upshift rewrites the path at every step, so each super chart is queried in its own
            // terms rather than with the original path.
            walk { upshift(it.first, it.second) }
        }

        return result
    }

    /**
     * Counterpart of findOverridingObjects: collects objects in subcharts that this definition
     * overrides. Only objects with a defining element are kept, and top objects or non-overridable
     * values give an empty list.
     */
    fun findOverriddenObjects(definingElement: PsiElement, stopOnFirst: Boolean): List<GoTemplateObject> {
        if (definingElement.project != project) return listOf()
        val chart = Chart.getChartByDefiningElement(definingElement)
                ?: return listOf()
        val objectPath = getObjectPathByDefiningElement(chart, definingElement)
                ?: return listOf()
        val topObjectName = objectPath.topObjectName ?: return listOf()
        val objectResolver = ChartObjectResolver(project, chart)
        val firstLevelObject = objectResolver.resolveTopObject(topObjectName) ?: return listOf()

        if (!firstLevelObject.isOverridable || objectPath.definitionPath.isEmpty()) {
            //only non-root objects can be overriden
            return listOf()
        }

        val result = mutableListOf<GoTemplateObject>()

        fun walk(shift: (Pair<ObjectPath, Chart>) -> Pair<ObjectPath, Chart>?) {
            var next: Pair<ObjectPath, Chart>? = objectPath to chart
            while ((!stopOnFirst || result.isEmpty()) && next != null) {
                next = shift(next)
                next?.let {
                    ChartObjectResolver(project, it.second).resolveInChart(it.first)?.let { obj ->
                        if (obj.definingElement != null)
                            result.add(obj)
                    }
                }
            }
        }

        // Each direct subchart is searched depth first with onlyFirstOnPath. Each branch therefore
        // contributes at most its topmost defining chart, and charts below a hit are not visited.
        if (isGlobalValue(objectPath)) {
            //look for overridden global values in subcharts
            chart.subChartNames
                .mapNotNull { chart.getSubChart(it) }
                .forEach { subChart ->
                    result.addAll(walkDownDepthFirst(objectPath, subChart, true, true))
                }
        } else {
            // Non-global values follow a single chain. downshift continues in the subchart named
            // by the path's first definition, e.g. a path whose topDefinitionName is "db" moves
            // into subchart "db". The chain ends when there is no such subchart.
            walk { downshift(it.first, it.second) }
        }

        return result
    }

    /**
     * Finds the define statement whose name equals the string value of a template reference. It
     * searches every template file of every chart, starting from the topmost, so a definition in a
     * parent, sibling or nested chart is also found. Returns the first match, or null.
     */
    fun findTemplateDefinitionByReference(ref: GoTemplateStringLiteral): GoTemplateDefineStatement? {
        if (ref.project != project) return null
        
        val chart = Chart.getChartByTemplateElement(ref)
                ?: return null

        val topChart = chart.getTopmostChart()

        val templateName = getStringFromStringLiteral(ref)

        //use the file manager to get text psi files for virtual files
        val manager = ref.manager

        var result: GoTemplateDefineStatement? = null

        //stop iteration after found the first match
        Chart.forAllCharts(topChart) { c ->
            c.allTemplateFiles
                    .mapNotNull { manager.findFile(it) as? GoTemplateFile }
                    .forEach { goTemplateFile ->
                        val definition = PsiTreeUtil.findChildrenOfType(goTemplateFile, GoTemplateDefineStatement::class.java)
                                .firstOrNull { statement -> statement.stringLiteral?.let { getStringFromStringLiteral(it) } == templateName }
                        if (definition != null) {
                            result = definition
                            // The labelled return leaves the whole per-chart lambda, not just this
                            // forEach, and false ends the chart iteration, so later files and
                            // charts are not parsed.
                            return@forAllCharts false
                        }
                    }

            // Returning true continues with the next chart when this one had no match.
            true
        }

        return result
    }

    /**
     * May take some time on big charts - use caution!
     */
    fun getAllTemplateDefinitions(chart: Chart): Collection<GoTemplateDefineStatement> {
        // Collects every define statement from every template file in the hierarchy, starting from
        // the topmost chart. Statements with the same name are all kept.
        val result = mutableListOf<GoTemplateDefineStatement>()

        val psiManager = PsiManager.getInstance(project)

        Chart.forAllCharts(chart.getTopmostChart()) { c ->
            c.allTemplateFiles
                    .mapNotNull { psiManager.findFile(it) as? GoTemplateFile }
                    .forEach { goTemplateFile ->
                        result.addAll(PsiTreeUtil.collectElementsOfType(goTemplateFile, GoTemplateDefineStatement::class.java))
                    }

            // Always true, so every chart is visited.
            true
        }

        return result
    }

    /**
     * May take a lot of time - use caution!
     */
    fun findTemplateUsages(definition: GoTemplateDefineStatement, scope: SearchScope): Collection<GoTemplateStringLiteral> {
        // Scans the template files in scope across the whole hierarchy for string literals equal
        // to the definition's name that isTemplateReference accepts. A definition without a name
        // literal yields no usages. Only a LocalSearchScope narrows the files; see isInScope.
        if (definition.project != project) return listOf()

        val chart = Chart.getChartByTemplateElement(definition) ?: return listOf()

        val topChart = chart.getTopmostChart()
        val stringLiteral = definition.stringLiteral ?: return listOf()

        val templateName = getStringFromStringLiteral(stringLiteral)

        val result = mutableListOf<GoTemplateStringLiteral>()

        Chart.forAllCharts(topChart) { c ->
            c.allTemplateFiles
                    .filter { isInScope(scope, it) }
                    .mapNotNull { definition.manager.findFile(it) as? GoTemplateFile }
                    .forEach { goTemplateFile ->
                        val templateRefs = PsiTreeUtil.collectElementsOfType(goTemplateFile, GoTemplateStringLiteral::class.java)
                        // The text comparison runs first, so isTemplateReference is only checked
                        // on literals that already carry the template's name.
                        templateRefs
                                .filter { getStringFromStringLiteral(it) == templateName }
                                .filter { it.isTemplateReference() }
                                .forEach { result.add(it) }
                    }
            true
        }

        return result
    }

    /**
     * Builds the reference's ObjectPath from its owning field chain and resolves it starting from
     * the reference's own chart. Returns an empty list without a chart or field chain.
     */
    private fun resolveByReference(refElement: PsiElement, stopOnFirst: Boolean, onlyNavigatable: Boolean): List<GoTemplateObject> {
        val originalChart = Chart.getChartByTemplateElement(refElement) ?: return listOf()
        val ownerFieldChain = refElement.ownerFieldChain ?: return listOf()
        return resolveByObjectPath(ObjectPath.fromReference(ownerFieldChain), originalChart, onlyNavigatable, stopOnFirst)
    }

    /**
     * Shared resolution step for reference and defining-element lookups. Non-overridable top
     * objects resolve only in chart, while overridable ones walk the hierarchy. onlyNavigatable
     * drops objects without a defining element, and stopOnFirst limits the result to the first
     * object in walk order.
     */
    fun resolveByObjectPath(objectPath: ObjectPath, chart: Chart, onlyNavigatable: Boolean, stopOnFirst: Boolean): List<GoTemplateObject> {

        val objectResolver = ChartObjectResolver(project, chart)

        val topObjectName = objectPath.topObjectName
        if (topObjectName == null) {
            //non-ident expr
            return listOfNotNull(objectResolver.resolveInChart(objectPath))
        }

        val topObject = objectResolver.resolveTopObject(topObjectName) ?: return listOf()

        if (!topObject.isOverridable) {
            val objectToReturn = if (objectPath.definitionPath.isEmpty()) {
                topObject
            } else {
                objectResolver.resolveInChart(objectPath)
            }
            // For a non-overridable object, onlyNavigatable filters the single result, so an
            // object without a defining element gives an empty list.
            return listOfNotNull(objectToReturn?.takeIf { !onlyNavigatable || it.definingElement != null})
        }
        
        // With stopOnFirst, a bare top object such as .Values is returned as is. It skips both the
        // onlyNavigatable check and the hierarchy walk.
        if (objectPath.definitionPath.isEmpty() && stopOnFirst) return listOf(topObject)

        //if it's global value, take the most specific one, otherwise - start from the most generic
        return if (isGlobalValue(objectPath)) {
            walkUp(objectPath, chart, stopOnFirst, onlyNavigatable)
        } else {
            walkDownUp(objectPath, chart, stopOnFirst, onlyNavigatable)
        }
    }

    /**
     * Walk the charts down from startFrom to its subcharts, then up to its superCharts
     */
    private fun walkDownUp(objectPath: ObjectPath, startFrom: Chart, stopOnFirst: Boolean, onlyNavigatable: Boolean): List<GoTemplateObject> {
        // Result order is startFrom first, then subcharts down the path, then super charts up from
        // startFrom. For example, take a path whose first definition is "db" in chart A, where A
        // has subchart db and parent P. The order is A, then db with the downshifted path, then P
        // with the path upshifted by A's name.
        val result = mutableListOf<GoTemplateObject>()

        fun GoTemplateObject.addToResult() {
            //drop non-navigatable items
            if (definingElement != null || !onlyNavigatable) {
                result.add(this)
            }
        }

        ChartObjectResolver(project, startFrom).resolveInChart(objectPath)?.addToResult()

        // Each walk restarts from startFrom, not from where the previous walk ended, and does not
        // resolve that start again.
        fun walk(shift: (Pair<ObjectPath, Chart>) -> Pair<ObjectPath, Chart>?) {
            var next: Pair<ObjectPath, Chart>? = objectPath to startFrom
            while ((!stopOnFirst || result.isEmpty()) && next != null) {
                next = shift(next)
                next?.let {
                    ChartObjectResolver(project, it.second).resolveInChart(it.first)?.addToResult()
                }
            }
        }

        walk { downshift(it.first, it.second) }
        // With stopOnFirst, a hit in startFrom or below means the upward walk does nothing,
        // because its loop condition fails before the first shift.
        walk { upshift(it.first, it.second) } //should follow the down shifts

        return result
    }

    /**
     * Recurses through superChart with the unchanged path, returning matches from startFrom up to
     * the topmost chart in that order. With stopOnFirst it returns only the first chart's
     * qualifying object. Used for global values, where the path is the same in every chart.
     */
    private fun walkUp(objectPath: ObjectPath, startFrom: Chart, stopOnFirst: Boolean, onlyNavigatable: Boolean): List<GoTemplateObject> {
        val resolvedInChart = ChartObjectResolver(project, startFrom).resolveInChart(objectPath)?.takeIf { it.definingElement != null || !onlyNavigatable }

        if (resolvedInChart != null && stopOnFirst) return listOf(resolvedInChart)

        val superChart = startFrom.superChart
        val result = listOfNotNull(resolvedInChart)
        return if (superChart == null) result else result + walkUp(objectPath, superChart, stopOnFirst, onlyNavigatable)
    }

    /**
     * Pre-order traversal of startFrom and all its nested subcharts with the unchanged path. With
     * onlyFirstOnPath, a hit ends that branch, so charts beneath a defining chart are not visited.
     * Otherwise every qualifying object in the subtree is collected.
     */
    private fun walkDownDepthFirst(objectPath: ObjectPath, startFrom: Chart, onlyFirstOnPath: Boolean, onlyNavigatable: Boolean): List<GoTemplateObject> {
        val result = mutableListOf<GoTemplateObject>()

        val obj = ChartObjectResolver(project, startFrom).resolveInChart(objectPath)

        if (obj != null && (obj.definingElement != null || !onlyNavigatable)) {
            if (onlyFirstOnPath) return listOf(obj)
            result.add(obj)
        }

        startFrom.subChartNames.mapNotNull { startFrom.getSubChart(it) }.forEach { subChart ->
            result.addAll(walkDownDepthFirst(objectPath, subChart, onlyFirstOnPath, onlyNavigatable))
        }

        return result
    }

    /**
     * Returns the identifier token of a literal or field chain, the element itself if it is an
     * identifier, and otherwise null.
     */
    fun extractIdentifier(element: PsiElement): PsiElement? {
        return when(element) {
            is GoTemplateLiteral -> element.identifier
            is GoTemplateFieldChainExpr -> element.identifier
            else -> {
                element.takeIf { it.isIdentifier() }
            }
        }
    }

    /**
     * Find all the usages of definingElement in all charts of the same hierarchy, but scanning only the files, included in the searchScope
     * If the obtained object is not overridable, gather the usages only for this level of the known hierarchy
     */
    fun findUsages(definingElement: PsiElement, searchScope: SearchScope, userDefinedOnly: Boolean = false): Collection<PsiElement> {
        if (definingElement.project != project) return listOf()
        val chart = Chart.getChartByDefiningElement(definingElement)
                ?: return listOf()

        val objectPath = getObjectPathByDefiningElement(chart, definingElement) ?: return listOf()

        val psiManager = definingElement.manager

        val resolver = ChartObjectResolver(project, chart)

        val topObjectName = objectPath.topObjectName ?: return listOf()
        val firstLevelObject = resolver.resolveTopObject(topObjectName) ?: return listOf()

        if (!firstLevelObject.isOverridable) {
            return findUsagesInChart(objectPath, chart, searchScope, psiManager)
        }

        if (isGlobalValue(objectPath)) {
            // Global values are matched with the same path in the topmost chart and in every chart
            // below it.
            return findGlobalUsagesRecursively(objectPath, chart.getTopmostChart(), searchScope, psiManager)
        }

        //look for usages in the whole chart hierarchy
        val (topObjectPath, topChart) = upshiftToTop(objectPath, chart)
        // Other values are rewritten into the topmost chart's terms and then followed down the
        // single downshift chain. Subcharts off that chain are not searched.
        return findUsagesRecursively(topObjectPath, topChart, searchScope, userDefinedOnly, psiManager)
    }

    //recursive over all subcharts
    private fun findGlobalUsagesRecursively(objectPath: ObjectPath, chart: Chart, searchScope: SearchScope, psiManager: PsiManager): List<PsiElement> {
        // Pre-order over chart and all its nested subcharts: a chart's usages come before those of
        // its subcharts.
        val result = mutableListOf<PsiElement>()
        result.addAll(findUsagesInChart(objectPath, chart, searchScope, psiManager))
        chart.subChartNames.mapNotNull { chart.getSubChart(it) }.forEach { subChart ->
            result.addAll(findGlobalUsagesRecursively(objectPath, subChart, searchScope, psiManager))
        }
        return result
    }

    /**
     * Collects usages at this level, then descends one downshift step per call until the chart has
     * no subchart named by the path's first definition. With userDefinedOnly, a level whose path
     * has an empty definition path contributes nothing and ends the recursion, including for the
     * starting level.
     */
    private fun findUsagesRecursively(objectPath: ObjectPath, chart: Chart, searchScope: SearchScope, userDefinedOnly: Boolean, psiManager: PsiManager): List<PsiElement> {
        if (userDefinedOnly && objectPath.definitionPath.isEmpty()) {
            return listOf()
        }

        val result = findUsagesInChart(objectPath, chart, searchScope, psiManager)

        val (childObjectPath, childChart) = downshift(objectPath, chart) ?: return result

        return result + findUsagesRecursively(childObjectPath, childChart, searchScope, userDefinedOnly, psiManager)
    }

    /**
     * Collects identifiers whose parent is a field chain in the chart's in-scope template files;
     * files that findFile cannot map are skipped. The last path segment is compared
     * case-insensitively first. Only on a match is the chain turned into an ObjectPath and
     * compared with weaklyEquivalent.
     */
    private fun findUsagesInChart(objectPath: ObjectPath, chart: Chart, searchScope: SearchScope, psiManager: PsiManager): List<PsiElement> {
        return chart.allTemplateFiles
                .filter { isInScope(searchScope, it) }
                .mapNotNull { psiManager.findFile(it) }
                .flatMap { psiFile ->
                    PsiTreeUtil.collectElements(psiFile) { e ->
                        when {
                            e.isIdentifier() && e.parent is GoTemplateFieldChainExpr ->
                                StringUtil.equalsIgnoreCase(e.text, objectPath.fullPath.lastOrNull())
                                        && objectPath.weaklyEquivalent(ObjectPath.fromReference(e.parent as GoTemplateFieldChainExpr))
                            else -> false
                        }
                    }.asList()
                }
    }

    /**
     * Only a LocalSearchScope restricts files here; any other kind of SearchScope accepts every
     * template file.
     */
    private fun isInScope(searchScope: SearchScope, file: VirtualFile): Boolean {
        return (searchScope !is LocalSearchScope || searchScope.contains(file))
    }

    /**
     * Applies upshift until the chart has no superChart and returns the final path and chart. A
     * chart without a parent returns its input unchanged. For example, chart c under b under a
     * yields the path upshifted by c's name and then by b's name, paired with a.
     */
    private fun upshiftToTop(objectPath: ObjectPath, forChart: Chart): Pair<ObjectPath, Chart> {
        return upshift(objectPath, forChart)?.let {
            upshiftToTop(it.first, it.second)
        } ?: objectPath to forChart
    }

    /**
     * Moves one level up: the path is rewritten with this chart's name and paired with the super
     * chart. Returns null at the top of the hierarchy.
     */
    private fun upshift(objectPath: ObjectPath, forChart: Chart): Pair<ObjectPath, Chart>? {
        return forChart.superChart?.let { objectPath.upshift(forChart.name) to it }
    }

    /**
     * Moves one level down into the subchart named by the path's first definition, with the path
     * converted by ObjectPath.downshift. Returns null when the path has no definition or the chart
     * has no such subchart.
     */
    private fun downshift(objectPath: ObjectPath, forChart: Chart): Pair<ObjectPath, Chart>? {
        val childChartName = objectPath.topDefinitionName ?: return null
        return forChart.getSubChart(childChartName)?.let { objectPath.downshift() to it }
    }

    /**
     * A chart POM target maps to the Values root. Otherwise the values file's base name selects
     * the root schema, and the path is built from the element within that schema.
     */
    private fun getObjectPathByDefiningElement(chart: Chart, definingElement: PsiElement): ObjectPath? {
        if (definingElement is PomTargetPsiElement && definingElement.target is ChartPomTarget) {
            return ObjectPath.ROOT.resolve("Values")
        }
        // originalFile maps an in-memory copy of a file back to its physical file, so a virtual
        // file and name are available.
        val containerFile = definingElement.containingFile?.originalFile?.virtualFile ?: return null
        val rootObjectSchema = getObjectSchemaByFileName(chart, containerFile.name) ?: return null

        val definitionName = rootObjectSchema.name
        return ObjectPath.fromDefinition(definitionName, definingElement)
    }

    private fun getObjectSchemaByFileName(chart: Chart, fileName: String): Definition? {
        // Strips only the last extension: values.yaml gives values and a.b.yaml gives a.b. A name
        // whose only dot is first, such as .hidden, is kept whole because idx must be above 0.
        val onlyName = fileName.let {
            val idx = fileName.lastIndexOf('.')
            if (idx > 0) it.subSequence(0, idx) else fileName
        }

        // Picks the first schema whose valueContainer equals the base name, or null if none does.
        return chart.getModel(project).objectSchemas.values.firstOrNull { it.valueContainer == onlyName }
    }

    /**
     * Synthetic root object whose children are the chart model's functions, each wrapped in
     * GenericHelmObject. A new object and map are built on every call from the model as it is
     * then. It has no defining element and is not overridable, and is only queried directly here,
     * never walked through the hierarchy.
     */
    private fun functionsRoot(chart: Chart): GoTemplateObject {
        return object : GoTemplateObject {
            override val name: String = "<rootFunctions>"
            override val isRequired: Boolean = false
            override val isFunction: Boolean = false
            override val isDeprecated: Boolean = false
            override val isRenameable: Boolean = false
            override val isOverridable: Boolean = false
            override val definingElement: PsiElement? = null

            private val functions = chart.getModel(project).functions.mapValues {
                GenericHelmObject(it.value)
            }

            override val names: Set<String>
                get() = functions.keys

            override fun findChildObject(name: String): GoTemplateObject? {
                return functions[name]
            }
        }
    }
}
