/*
 * Adds werf awareness to Helm chart handling: a directory named ".helm" is reported as a werf
 * chart whose name comes from the sibling werf YAML file. For charts flagged isWerf, it
 * contributes value objects under Values.werf, Values.global.werf and Values.global.env, and it
 * resolves werf image-name paths. Files named werf are value containers and get a meta-type
 * provider that picks a schema from the document's top-level keys. The schemas are read from a
 * JSON resource on first use and shared by every lookup.
 */
package com.intellij.kubernetes.helm.werf

import com.intellij.kubernetes.findYamlWithName
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.getYamlPsi
import com.intellij.kubernetes.isYamlWithName
import com.intellij.kubernetes.helm.CustomChartSupport
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.HelmObject
import com.intellij.kubernetes.helm.model.HelmObjectMetaClass
import com.intellij.kubernetes.helm.model.HelmResolveTarget
import com.intellij.kubernetes.helm.model.PathInChart
import com.intellij.kubernetes.helm.model.SimpleHelmObject
import com.intellij.kubernetes.helm.model.spec.loadObjects
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field

class WerfChartSupport : CustomChartSupport {
    /**
     * Schemas are looked up with getValue, which throws on a missing key, so the resource must
     * define Meta, Dockerfile, Stapel, UnknownImage and Unknown.
     */
    private val werfSchemas by lazy { loadObjects("helm-spec/werf.json") }

    private val werfYamlProvider by lazy {
        YamlMetaTypeProvider({ psiFile ->
            val topLevel = psiFile?.getTopLevelMapping()
            // Branch order decides ties: a document with "project" is Meta even if it also has
            // "image"; {image, dockerfile} gives Dockerfile, {image, from} gives Stapel, and
            // {image} alone gives UnknownImage. A null file leaves topLevel null and falls through
            // to Unknown.
            when {
                topLevel?.getKeyValueByKey("project") != null ->
                    Field("Meta", HelmObjectMetaClass("Meta", werfSchemas.getValue("Meta")))
                topLevel?.getKeyValueByKey("image") != null ->
                    when {
                        // If both "dockerfile" and "from" are present, Dockerfile wins because it
                        // is checked first.
                        topLevel.getKeyValueByKey("dockerfile") != null ->
                            Field("Dockerfile", HelmObjectMetaClass("Dockerfile", werfSchemas.getValue("Dockerfile")))
                        topLevel.getKeyValueByKey("from") != null ->
                            Field("Stapel", HelmObjectMetaClass("Stapel", werfSchemas.getValue("Stapel")))
                        else -> Field("UnknownImage", HelmObjectMetaClass("UnknownImage", werfSchemas.getValue("UnknownImage")))
                    }
                else ->
                    Field("Unknown", HelmObjectMetaClass("Unknown", werfSchemas.getValue("Unknown")))
            }
        }, { 0L })
    }

    override fun getCustomChartInfo(chartDirCandidate: VirtualFile): CustomChartSupport.CustomChartInfo? {
        return when {
            // Only the directory name is checked; the chart info is computed later from the parent
            // directory's werf file, with fixed remaining values, and it requires a non-null
            // project.
            chartDirCandidate.name == ".helm" ->
                CustomChartSupport.CustomChartInfo("werf", calculateChartInfo = { project ->
                    val werfFile = chartDirCandidate.parent?.findYamlWithName("werf")
                    Chart.Info(
                        calculateWerfProjectName(werfFile, project!!),
                        "v2",
                        "1.0.0",
                        null,
                        false
                    )
                })
            else -> null
        }
    }

    override fun collectObjects(chart: Chart): Collection<Pair<List<String>, HelmObject>> {
        // Non-werf charts contribute no extra objects.
        if (!chart.isWerf) {
            return emptyList()
        }
        // Each pair maps the key path under Values to the object exposed there; env is a leaf with
        // only a description.
        return listOf(
            listOf("Values", "werf") to WerfObject(chart),
            listOf("Values", "global", "werf") to GlobalWerfObject(chart),
            listOf("Values", "global", "env") to object : SimpleHelmObject("env") {
                override val description: String
                    get() = "Name of a CI/CD environment used during the current deploy process"
            }
        )
    }

    override fun isValueContainer(file: VirtualFile): Boolean {
        // Decided from the file name alone, with no check of its location or content.
        return isYamlWithName("werf", file.nameSequence)
    }

    override fun getMetaTypeProvider(psiFile: PsiFile): YamlMetaTypeProvider? {
        val vfs = psiFile.getVfsFile()
        return when {
            // Uses the same name test as isValueContainer; a file without a virtual file passes a
            // null name.
            isYamlWithName("werf", vfs?.nameSequence) ->
                werfYamlProvider
            else ->
                null
        }
    }

    override fun getResolveTarget(pathInChart: PathInChart): HelmResolveTarget? {
        return when {
            !pathInChart.chart.isWerf -> null
            // The last path element is cast to String, so the image-name check must only accept
            // paths ending in a string key.
            !pathInChart.objectPath.isWerfImageNamePath -> null
            else -> pathInChart.chart.imageNameResolveTarget(pathInChart.objectPath.fullPath.last() as String)
        }
    }

    /**
     * Falls back in order: the non-empty project name text from the werf file, then the name of
     * the directory holding that file, then "werf" when no werf file was found.
     */
    private fun calculateWerfProjectName(werfFile: VirtualFile?, project: Project): String =
        werfFile
            ?.getYamlPsi(project)
            ?.findWerfProjectName()
            ?.getEffectiveText()?.takeIf(String::isNotEmpty)
            ?: werfFile?.parent?.name
            ?: "werf"
}
