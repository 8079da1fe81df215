/*
 * Supplies Helm schema models to the YAML meta-type machinery, one model per chart API version.
 * For chart and requirements files, getYamlTypeProvider returns the shared chartYamlTypeProvider.
 * Its root lookup reads a chart's apiVersion through getModelByChartFile and builds a
 * HelmObjectMetaClass from that model's schemas. Models sit in a fixed map keyed by version. Each
 * loads its object schemas lazily, and all versions share one lazily loaded function table.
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
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.ModelAccess
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile

@Suppress("WeakerAccess")
class HelmModelProvider {

  companion object {
    /**
     * ServiceManager.getService with a class returns the application service, so every caller gets
     * the same instance and the same cached models.
     */
    fun getInstance(): HelmModelProvider {
      return ServiceManager.getService(HelmModelProvider::class.java)
    }
  }

  fun getYamlTypeProvider(psiFile: PsiFile?): YamlMetaTypeProvider? {
    val file = psiFile?.getVfsFile() ?: return null

    return if (file.isChartFile() || file.isRequirementsFile()) {
      chartYamlTypeProvider
    }
    else {
      null
    }
  }

  val chartYamlTypeProvider: YamlMetaTypeProvider = YamlMetaTypeProvider(object : ModelAccess {
    override fun getRoot(doc: YAMLDocument): Field? {
      val file: VirtualFile = doc.getVfsFile() ?: return null
      return when {
        file.isChartFile() -> {
          // Uses the chart's own apiVersion, so "v2" picks the v2 model; getValue throws if the
          // loaded schemas have no "Chart" entry.
          val def = getModelByChartFile(doc.containingFile).objectSchemas.getValue("Chart")
          Field("Chart", HelmObjectMetaClass("Chart", def)).apply {
            setRequired()
          }
        }
        file.isRequirementsFile() -> {
          // Requirements files always use the v1 schemas.
          val def = getModel("v1").objectSchemas.getValue("Requirements")
          Field("Requirements", HelmObjectMetaClass("Requirements", def))
        }
        else -> null
      }
    }
  }, object : ModificationTracker {
    // A constant count means this tracker never reports a change.
    override fun getModificationCount(): Long = 0L
  })

  fun getModelByChartFile(psiFile: PsiFile?): HelmModel {
    val doc = (psiFile as? YAMLFile)?.getTopLevelMapping()
    // This is null when the file is not YAML, has no top-level mapping or has no apiVersion key;
    // getModel then picks its default.
    val apiVersion = doc?.getKeyValueByKeyIgnoreSpaces("apiVersion")?.valueText
    return getModel(apiVersion)
  }

  fun getApiVersions(): Set<String> = models.keys

  // Unknown or missing API versions fall back to the "v1" model
  private fun getModel(apiVersion: String?): HelmModel {
    return models[apiVersion] ?: models.getValue("v1")
  }

  private val models: Map<String, HelmModel> = mapOf(
    Pair("v1", HelmModelImpl("v1")),
    Pair("v2", HelmModelImpl("v2"))
  )

  private inner class HelmModelImpl(override val apiVersion: String) : HelmModel {
    // Loaded once per version on first access, so a version that is never used never loads its
    // schemas.
    override val objectSchemas: Map<String, Definition> by lazy {
      loadObjects(apiVersion)
    }
    override val functions: Map<String, Definition>
      get() = allFunctions
  }

  private val allFunctions: Map<String, Definition> by lazy { loadFunctions() }
}
