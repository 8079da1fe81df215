/*
 * Models one Helm chart directory, unpacked or inside an archive, and exposes its metadata, values
 * files, templates, sub-charts and declared dependencies, most of them computed lazily from the
 * VFS and YAML PSI. ChartManager supplies the project and resolves other charts, and ChartPresence
 * supplies the base dir, chart file and baseline info. Info merges that baseline with the parsed
 * chart file. Dependencies combine charts found under charts/ with entries from the dependencies
 * sequence, read from the requirements file when the model apiVersion is "v1" and from the chart
 * file otherwise. Effective Helm parameters are cached atomically, rebuilt from project settings
 * on demand and invalidated on save; the companion holds file-name predicates and recursive lookup
 * helpers.
 */
package com.intellij.kubernetes.helm.chart

import com.intellij.kubernetes.findYamlWithName
import com.intellij.kubernetes.get
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.isYamlWithName
import com.intellij.kubernetes.config.HelmParameters
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.helm.buildDependencyVersionRequirementWoExceptions
import com.intellij.kubernetes.helm.dependencies.dto.RepoChartDto
import com.intellij.kubernetes.helm.isSatisfiedWoExceptions
import com.intellij.kubernetes.helm.model.HelmModel
import com.intellij.kubernetes.helm.model.HelmModelProvider
import com.intellij.kubernetes.helm.tgz.TgzFileSystem
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Comparing
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence

/**
 * Instances come only from create; equality and hash code use baseDir alone, so two instances over
 * the same directory are equal whatever their presence.
 */
class Chart private constructor(private val chartManager: ChartManager, private val chartPresence: ChartPresence) {

    val project: Project
        get() = chartManager.project

    val type: String?
        get() = chartPresence.chartType

    data class Info(
            val name: String?,
            val apiVersion: String?,
            val version: String?,
            val description: String?,
            val deprecated: Boolean)

    interface Dependency {
        val name: String
        val version: String?
        val alias: String?
        val effectiveName
            get() = alias ?: name
        val chart: Chart?
        val element: YAMLMapping?
        val importValuesMappings: Collection<ImportValues>
    }

    /**
     * Falls back to the directory name when neither Chart.yaml nor the presence info gives a name;
     * it is computed once, so later edits to Chart.yaml do not change it.
     */
    val name: String by lazy { info?.name ?: baseDir.name }

    val baseDir: VirtualFile
        get() = chartPresence.baseDir

    val chartFile = chartPresence.chartFile

    /**
     * A downloaded chart keeps at most one file: one that isDefaultValuesYamlName accepts directly
     * in baseDir, else the first one found, else an empty list. A local chart keeps every
     * values-like file found outside its top-level charts/ and templates/ dirs.
     */
    val availableValuesFiles: Collection<VirtualFile> by lazy { findValuesFiles(baseDir).run { if (isDownloaded) listOfNotNull(firstOrNull { isDefaultValuesYamlName(it.nameSequence) && it.parent == baseDir } ?: firstOrNull()) else this } }

    /**
     * Null means not yet computed or invalidated by saveHelmParameters.
     */
    private val _effectiveHelmParameters = AtomicReference<EffectiveHelmParameters>()
    val effectiveHelmParameters: EffectiveHelmParameters get()
        = _effectiveHelmParameters.get() ?: (KubernetesProjectSettings.getInstance(project).getHelmParameters(this)?.let { toEffectiveHelmParameters(it) }
        ?: EffectiveHelmParameters(availableValuesFiles.toList(), null)).also {
            // Only the first concurrent computation is stored; a thread that loses the race
            // returns the stored value, so all callers share one instance.
            if (!_effectiveHelmParameters.compareAndSet(null, it)) return _effectiveHelmParameters.get()
        }

    val requirementsFile: VirtualFile? by lazy {
        findRequirementsYaml(baseDir)
    }

    private val templatesDir: VirtualFile? by lazy {
        baseDir.findChild("templates")?.takeIf { it.isDirectory }
    }

    val chartsDir: VirtualFile? by lazy {
        baseDir.findChild("charts")?.takeIf { it.isDirectory }
    }

    /**
     * Set at construction; true when baseDir lives in an archive file system, as for a packaged
     * dependency.
     */
    val isDownloaded = baseDir.fileSystem is ArchiveFileSystem

    /**
     * Only unpacked directories under charts/; unlike subCharts, packaged archives are left out.
     */
    val localRepositoryCharts: Collection<Chart> by lazy {
        chartsDir?.children?.filter { it.isDirectory }?.mapNotNull { chartManager.findChartByBaseDir(it) } ?: emptyList()
    }

    /**
     * Keyed by effective name (alias, else name), with sub-chart entries inserted before declared
     * ones.
     */
    val dependencies: Map<String, Dependency> by lazy {
        class DependencyImpl(override val name: String,
                             override val version: String?,
                             override val alias: String?,
                             override val element: YAMLMapping?) : Dependency {

            /**
             * Resolved on first access against subCharts, with the declared version used as a
             * semver spec.
             */
            override val chart: Chart? by lazy {
                findSubChart(name, version)
            }

            /**
             * Empty for entries that came only from charts/, since they carry no YAML element.
             */
            override val importValuesMappings: Collection<ImportValues> by lazy {
                element?.let { extractImportValues(it) } ?: emptyList()
            }
        }

        LinkedHashMap<String, Dependency>().apply {
            // init with charts dependencies
            subCharts.forEach {
                // When several sub-charts share a name, the first one found keeps the key.
                if (!containsKey(it.name)) {
                    set(it.name, DependencyImpl(it.name, it.info?.version, null, null))
                }
            }
            // override with the dependencies declared by the chart itself
            val userDefinedDependencies = dependenciesSequence?.items?.asSequence()
                    ?.mapNotNull { it.value }?.filterIsInstance<YAMLMapping>()
                    ?.mapNotNull { mapping ->
                        mapping.get("name")?.getEffectiveText()?.takeIf { it.isNotBlank() }?.let { name ->
                            val version = mapping.get("version")?.getEffectiveText()?.takeIf { it.isNotBlank() }
                            val alias = mapping.get("alias")?.getEffectiveText()?.takeIf { it.isNotBlank() }
                            // Entries without a non-blank name are skipped; blank version or alias
                            // count as absent.
                            DependencyImpl(name, version, alias, mapping)
                        }
                    }?.toList() ?: emptyList()
            // Removing by plain name before re-adding by effective name lets a declared alias
            // replace the sub-chart entry: sub-chart "redis" plus {name: redis, alias: cache}
            // leaves only key "cache". Among declared entries with the same effective name, the
            // later one wins.
            keys.removeAll(userDefinedDependencies.map { it.name })
            putAll(userDefinedDependencies.map { it.effectiveName to it })
        }
    }

    val subCharts: Collection<Chart> by lazy {
        // Empty when there is no charts/ directory; children that ChartManager cannot resolve, or
        // that are neither directories nor files TgzFileSystem accepts, are dropped.
        chartsDir?.children?.mapNotNull {
            if (it.isDirectory) {
                chartManager.findChartByBaseDir(it)
            } else {
                if (TgzFileSystem.isCorrectFile(it)) chartManager.findChartFromDependency(it) else null
            }
        } ?: emptyList()
    }

    val info: Info? by lazy {
        // PSI is read here, so the lookup runs inside a read action.
        runReadAction {
            val infoFromPresence = (chartPresence.baselineInfoSupplier?.apply(project) as Info?)
            val infoFromFile = chartFile?.let { PsiManager.getInstance(chartManager.project).findFile(it) as? YAMLFile }?.getTopLevelMapping()?.let {
                Info(name = it.get("name")?.getEffectiveText()?.takeIf { it.isNotBlank() },
                     apiVersion = it.get("apiVersion")?.getEffectiveText()?.takeIf { it.isNotBlank() },
                     version = it.get("version")?.getEffectiveText()?.takeIf { it.isNotBlank() },
                     description = it.get("description")?.getEffectiveText()?.takeIf { it.isNotBlank() },
                     deprecated = it.get("deprecated")?.getEffectiveText()?.toBoolean() ?: false)
            }
            // Field by field, values from the chart file take precedence over the presence
            // baseline.
            merge(infoFromPresence, infoFromFile)
        }
    }

    private fun merge(chartPresenceInfo: Chart.Info?, chartFileInfo: Chart.Info?): Info? {
        // Null only when both sources are null.
        return if (chartPresenceInfo == null && chartFileInfo == null)
            null
        else Info(chartFileInfo?.name ?: chartPresenceInfo?.name,
                 chartFileInfo?.apiVersion ?: chartPresenceInfo?.apiVersion,
                 chartFileInfo?.version ?: chartPresenceInfo?.version,
                 chartFileInfo?.description ?: chartPresenceInfo?.description,
                 chartFileInfo?.deprecated ?: chartPresenceInfo?.deprecated ?: false)
    }

    /**
     * The name comes from the name property, so it can be the directory name when no info gives
     * one.
     */
    val dependencyInfo: RepoChartDto by lazy {
        RepoChartDto(
            apiVersion = info?.apiVersion, deprecated = info?.deprecated, description = info?.description,
            name = name, version = info?.version
        )
    }

    fun saveHelmParameters(helmParameters: EffectiveHelmParameters) {
        KubernetesProjectSettings.getInstance(project).getOrCreateHelmParameters(this).let {
            it.valuesFiles.clear()
            // Stored paths are relative to baseDir with '/' separators; a file whose relative path
            // comes back null is dropped.
            it.valuesFiles += helmParameters.valuesFiles.mapNotNull { getRelativePath(it) }
            it.values = helmParameters.values
            // Clearing the cache makes the next effectiveHelmParameters read rebuild from the
            // settings just written.
            _effectiveHelmParameters.set(null)
        }
    }

    @NlsSafe
    private fun getRelativePath(file: VirtualFile) = FileUtil.getRelativePath(baseDir.path, file.path, '/')


    /**
     * Stored paths that no longer resolve under baseDir, or that resolve outside
     * availableValuesFiles, are dropped; for a downloaded chart only its single chosen values file
     * can survive.
     */
    private fun toEffectiveHelmParameters(helmParameters: HelmParameters): EffectiveHelmParameters {
        val filesExistingInThisChart = helmParameters.valuesFiles.mapNotNull { baseDir.findFileByRelativePath(it) }
        val filesFoundInThisChart = filesExistingInThisChart.intersect(availableValuesFiles).toList()
        return EffectiveHelmParameters(filesFoundInThisChart, helmParameters.values)
    }

    val superChart: Chart? get()
    {
        // A parent named charts yields the chart owning that dir. A parent with no parent of its
        // own is an archive root, and the local archive file is then checked for sitting in a
        // charts/ dir. Any other parent, or none, gives null.
        return baseDir.parent.let {
            when {
                isChartsDirName(it?.nameSequence) -> it!!.parent?.let { dir -> chartManager.findChartByBaseDir(dir) }
                it == null -> null
                it.parent != null -> null
                // package case
                else -> TgzFileSystem.getLocalArchiveByRoot(it)?.run {parent.let {
                        if (isChartsDirName(it?.nameSequence)) {
                            it!!.parent?.let { dir -> chartManager.findChartByBaseDir(dir) }
                        } else {
                            null
                        }
                    }}
            }
        }
    }

    /**
     * Climbs recursively and stops at the first chart without a super chart, which may be this
     * one.
     */
    val topmostChart: Chart get() = superChart?.topmostChart ?: this

    /**
     * Null when the file is missing, is not YAML, or its "dependencies" value is not a sequence.
     */
    private val dependenciesSequence: YAMLSequence?
    get() = (if (model.apiVersion == "v1") requirementsFile else chartFile)
            ?.let { PsiManager.getInstance(project).findFile(it) as? YAMLFile }
            ?.getTopLevelMapping()?.get("dependencies") as? YAMLSequence

    fun getDependenciesByChartNameAndVersion(name: String, version: String?): Collection<Dependency> =
            dependencies.values.filter { it.name == name && requirementIsSatisfied(it.version, version) }

    /**
     * An exact string match (including both null) is accepted first; otherwise a null version or a
     * spec that fails to build a requirement gives false.
     */
    private fun requirementIsSatisfied(semVerSpec: String?, version: String?) =
            if (semVerSpec == version) {
                true
            } else {
                semVerSpec?.let { buildDependencyVersionRequirementWoExceptions(it) }?.let { requirement -> version?.let { isSatisfiedWoExceptions(requirement, it) } } ?: false
            }

    /**
     * Unlike requirementIsSatisfied, a null or unparseable spec matches any version of that name;
     * the first match in subCharts order is returned.
     */
    fun findSubChart(name: String, semVerSpec: String?): Chart? = run {
        val requirement = semVerSpec?.let { buildDependencyVersionRequirementWoExceptions(it) }
        subCharts.firstOrNull {
            val chartVersion = it.info?.version
            it.name == name && (chartVersion == semVerSpec || requirement == null || chartVersion?.let { isSatisfiedWoExceptions(requirement, chartVersion) } == true)
        }
    }


    fun findFileByRelativeAbstractPath(relativeAbstractPath: String): VirtualFile? {
        // "charts/redis/templates/a.yaml" asks the dependency keyed "redis" (effective name) for
        // "templates/a.yaml"; "charts/redis" with no further slash yields null.
        if (relativeAbstractPath.startsWith("charts/")) {
            val subchartPath = StringUtil.trimStart(relativeAbstractPath, "charts/")
            val indexOfSlash = subchartPath.indexOf('/')
            if (indexOfSlash > 0) {
                val subchartName = subchartPath.substring(0, indexOfSlash)
                return dependencies[subchartName]?.chart?.findFileByRelativeAbstractPath(subchartPath.substring(subchartName.length + 1))
            }
        } else {
            // Every other path is resolved directly under baseDir.
            return baseDir.findFileByRelativePath(relativeAbstractPath)
        }
        return null
    }

    /**
     * Recomputed on each access; collects every non-directory file at any depth under templates,
     * or nothing when that dir is absent.
     */
    val allTemplateFiles: Collection<VirtualFile> get()  = templatesDir?.let { dir ->
        mutableListOf<VirtualFile>().apply {
            VfsUtilCore.iterateChildrenRecursively(dir, null, { file -> if (!file.isDirectory) add(file); true })
        }
    } ?: emptyList()

    /**
     * Recomputed on each access from info's apiVersion, which may be null.
     */
    val model: HelmModel get() = HelmModelProvider.getInstance().getModel(info?.apiVersion)

    /**
     * Both paths are lists of dot-separated key segments.
     */
    data class ImportValues(val fromPath: List<String>, val toPath: List<String>)

    override fun toString() = "Chart: $baseDir"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return baseDir == (other as Chart).baseDir
    }

    override fun hashCode() = baseDir.hashCode()

    companion object {

        // Characters rejected by isChartNameValid.
        private val ILLEGAL_CHART_NAME_CHARACTERS = charArrayOf(' ', '.', '/', '\n', '\r','\t', '\u0000', '`', '?', '*', '\\', '<', '>', '|', '\"', ':')

        internal fun create(chartManager: ChartManager, chartPresence: ChartPresence) = Chart(chartManager, chartPresence)

        fun isChartsTemplateFile(file: VirtualFile?) = file?.let { ChartLocator.instance().locateChartByTemplateFileOrDir(it) } != null

        // True only for a file named like the requirements YAML whose parent is located as a chart
        // directory.
        fun isRequirementsFile(file: VirtualFile?) = file?.takeIf { isRequirementsYamlName(file.nameSequence) && file.parent?.let { ChartLocator.instance().locateChartByChartDir(it) } != null } != null

        // True only for an archive TgzFileSystem accepts that sits in a charts dir of a located
        // chart directory.
        fun isHelmDependency(file: VirtualFile?) = file?.takeIf { TgzFileSystem.isCorrectFile(it) && Comparing.equal(it.parent?.nameSequence, "charts") && it.parent?.parent?.let { ChartLocator.instance().locateChartByChartDir(it) } != null } != null

        fun isChartDefinitionYaml(file: VirtualFile?) = isChartFile(file) || isValuesFile(file)

        fun isValuesFile(file: VirtualFile?) = file?.let { ChartLocator.instance().locateChartByValuesFile(it) } != null

        // Checks only the file name, that the file has a parent and that it is not a directory; no
        // chart lookup is done.
        fun isChartFile(file: VirtualFile?) = file?.takeIf { isChartYamlName(it.nameSequence) && it.parent?.let { !file.isDirectory } ?: false } != null

        fun getChartByTemplateElement(element: PsiElement) = element.project.service<ChartManager>().findChartByTemplateElement(element)

        // Pre-order walk; when process returns false for any chart its sub-charts are skipped and
        // the whole walk stops, returning false.
        fun forAllCharts(topChart: Chart, process: (Chart) -> Boolean): Boolean {
            if (process(topChart)) {
                topChart.subCharts.forEach { if (!forAllCharts(it, process)) return false }
                return true
            }
            return false
        }

        private fun isNamedLikeChartValuesFile(file: VirtualFile) =
                isValuesYamlName(file.nameSequence)

        // charts/ and templates/ are skipped only at the chart's top level; nested dirs with those
        // names are searched.
        fun findValuesFiles(chartDir: VirtualFile): Collection<VirtualFile> = mutableListOf<VirtualFile>().apply {
            collectValuesFilesInDirRec(chartDir, listOf("charts", "templates"), this)
        }

        fun findRequirementsYaml(chartDir: VirtualFile) = chartDir.findYamlWithName("requirements")

        private fun collectValuesFilesInDirRec(dir: VirtualFile, stopList: Collection<String>, accumulator: MutableCollection<VirtualFile>) {
            dir.children.forEach {
                if (it.isDirectory && !stopList.contains(it.name)) {
                    collectValuesFilesInDirRec(it, emptyList(), accumulator)
                } else {
                    if (isNamedLikeChartValuesFile(it)) accumulator += it
                }
            }
        }

        fun isChartYamlName(fileName: CharSequence?) = isYamlWithName("Chart", fileName)
        // Needs a yaml or yml extension and "values" anywhere in the name, both case-insensitive,
        // so "prod-Values.yml" matches.
        fun isValuesYamlName(fileName: CharSequence?) = fileName?.run { FileUtil.getExtension(this).let { (StringUtil.equalsIgnoreCase(it, "yaml") || StringUtil.equalsIgnoreCase(it, "yml")) && this.contains("values", true) } } ?: false
        fun isDefaultValuesYamlName(fileName: CharSequence?) = isYamlWithName("values", fileName)
        fun isRequirementsYamlName(fileName: CharSequence?) = isYamlWithName("requirements", fileName)

        fun isNotesTxtName(fileName: CharSequence?) = Comparing.equal(fileName, "NOTES.txt")
        fun isRequirementsLockName(fileName: CharSequence?) = Comparing.equal(fileName, "requirements.lock")
        fun isChartLockName(fileName: CharSequence?) = Comparing.equal(fileName, "Chart.lock")
        fun isValuesSchemaJson(fileName: CharSequence?) = Comparing.equal(fileName, "values.schema.json")

        // Files starting with an underscore and NOTES.txt are not rendered.
        fun isRenderableTemplateFile(fileName: String) = !fileName.startsWith('_') && !isNotesTxtName(fileName)

        fun isChartsDirName(dirName: CharSequence?) = Comparing.equal(dirName, "charts")
        private fun isTemplatesDirName(dirName: CharSequence?) = Comparing.equal(dirName, "templates")
        fun isSpecialDirName(dirName: CharSequence?) = isChartsDirName(dirName) || isTemplatesDirName(dirName)

        fun isChartNameValid(name: String) = name.none { it in ILLEGAL_CHART_NAME_CHARACTERS }

        // A scalar "data.x" gives from [exports, data, x] with an empty target; a mapping with
        // child "a.b" and parent "c" gives from [a, b] to [c]. A missing or non-sequence value
        // gives an empty list, and blank or other items are skipped.
        private fun extractImportValues(dependencyElement: YAMLMapping): Collection<ImportValues> =
                dependencyElement.get("import-values")?.let { (it as? YAMLSequence)?.items }?.mapNotNull {
                    val value = it.value
                    when (value) {
                        is YAMLScalar ->
                            value.textValue.takeIf { it.isNotBlank() }?.let { ImportValues(listOf("exports") + it.split('.'), emptyList()) }

                        is YAMLMapping ->
                            value.get("parent")?.getEffectiveText()?.takeIf { it.isNotBlank() }?.let { parentPath ->
                                value.get("child")?.getEffectiveText()?.takeIf { it.isNotBlank() }?.let { childPath ->
                                    ImportValues(childPath.split('.'), parentPath.split('.'))
                                }
                            }

                        else -> null
                    }
                } ?: emptyList()
    }

}
