/*
 * Builds Helm chart models keyed by API version, and a YAML meta type provider that picks the root
 * schema for chart and requirements files. A chart file's top-level apiVersion value selects the
 * model, and unknown or missing versions resolve to "v1". Each model loads its object schemas
 * lazily for its own version, while function definitions are loaded once and shared by every
 * model. The type provider gives chart files a required "Chart" root from the file's own version,
 * and requirements files a "Requirements" root that always comes from the v1 schema.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.isChartFile
import com.intellij.kubernetes.helm.isRequirementsFile
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.helm.model.spec.loadFunctions
import com.intellij.kubernetes.helm.model.spec.loadObjects
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.ModelAccess
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile

class HelmModelProvider {

    companion object {

        /**
         * Looked up from the ServiceManager each time the property is read, so callers get the
         * registered service instance rather than a new object.
         */
        val instance: HelmModelProvider get() = ServiceManager.getService(HelmModelProvider::class.java)
    }

    fun getModelByChartFile(psiFile: PsiFile?): HelmModel {
        val yamlFile = psiFile as? YAMLFile

        // Any null along this chain leaves requestedApiVersion null, which getModel turns into the
        // v1 model.
        val topLevelMapping = yamlFile.getTopLevelMapping()
        val requestedApiVersion = topLevelMapping?.getKeyValueByKeyIgnoreSpaces("apiVersion")?.valueText

        return getModel(requestedApiVersion)
    }

    /**
     * Exposes the keys of the models map, currently "v1" and "v2".
     */
    fun getApiVersions(): Set<String> = models.keys

    // Unknown or missing API versions fall back to the "v1" model
    private fun getModel(apiVersion: String?): HelmModel = models[apiVersion] ?: models.getValue("v1")

    /**
     * Loaded on first use and returned unchanged by every model's functions property.
     */
    private val allFunctions: Map<String, Definition> by lazy {
        loadFunctions()
    }

    /**
     * The map is built eagerly, but no schema is read until objectSchemas is first accessed.
     */
    private val models: Map<String, HelmModelImpl> = mapOf(
        "v1" to HelmModelImpl("v1"),
        "v2" to HelmModelImpl("v2")
    )

    private inner class HelmModelImpl(override val apiVersion: String) : HelmModel {

        // Loaded once per model, on first access, for that model's apiVersion.
        override val objectSchemas: Map<String, Definition> by lazy {
            loadObjects(apiVersion)
        }

        override val functions: Map<String, Definition>
            get() = allFunctions
    }

    /**
     * The modification tracker always reports 0, so its count never signals a change.
     */
    val chartYamlTypeProvider = YamlMetaTypeProvider(object : ModelAccess {

        override fun getRoot(doc: YAMLDocument): Field? {

            val vfsFile = doc.getVfsFile() ?: return null

            return when {
                vfsFile.isChartFile() -> {
                    // getValue throws if the selected version's schemas have no "Chart" entry, and
                    // only this root field is marked required.
                    val def = getModelByChartFile(doc.containingFile).objectSchemas.getValue("Chart")
                    return Field("Chart", HelmObjectMetaClass("Chart", def)).apply { setRequired() }
                }
                vfsFile.isRequirementsFile() -> {
                    // Requirements files ignore any apiVersion and always use the v1 schema.
                    val def = getModel("v1").objectSchemas.getValue("Requirements")
                    return Field("Requirements", HelmObjectMetaClass("Requirements", def))
                }
                else -> null
            }
        }
    }, ModificationTracker { 0L })

}
