/*
 * Application-level service that picks the YAML meta type provider for Helm chart files and holds
 * one Helm model per chart API version. Chart files get a schema chosen by their own top-level
 * apiVersion, requirements files always use the v1 schema, and any other file is offered to the
 * custom chart supports in turn. Each model loads its object schemas lazily, while all models
 * share one lazily loaded function list.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.CustomChartSupport
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.spec.loadFunctions
import com.intellij.kubernetes.helm.model.spec.loadHelmObjects
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.psi.YAMLFile

@Service
class HelmModelProvider {

  companion object {
    fun getInstance(): HelmModelProvider = ApplicationManager.getApplication().getService(HelmModelProvider::class.java)
  }

  private val chartYamlTypeProvider = YamlMetaTypeProvider(
        { psi ->
          val model = getModelByChartFile(psi.containingFile)
          // getValue throws if the loaded schemas have no "Chart" entry.
          val schema = model.objectSchemas.getValue("Chart")
          Field("Chart", HelmObjectMetaClass("Chart", schema)).also { field -> field.setRequired() }
        },
        {
          0L
        }
  )

  private val requirementsYamlTypeProvider = YamlMetaTypeProvider(
    { _ ->
      val model = getModel("v1")
      val schema = model.objectSchemas.getValue("Requirements")
      // Unlike the chart field, this field is not marked required.
      Field("Requirements", HelmObjectMetaClass("Requirements", schema))
    },
    {
      0L
    }
  )

  private val models = mapOf(
    "v1" to HelmModelImpl("v1"),
    "v2" to HelmModelImpl("v2")
  )

  private val allFunctions by lazy { loadFunctions() }

  fun getMetaTypeProvider(psiFile: PsiFile?): YamlMetaTypeProvider? {
    psiFile ?: return null
    psiFile.getVfsFile()?.let { file ->
      return when {
        Chart.isChartFile(file) -> chartYamlTypeProvider
        Chart.isRequirementsFile(file) -> requirementsYamlTypeProvider
        else -> {
          // The sequence stops at the first provider returning non-null, so later providers are
          // not queried.
          CustomChartSupport.all.asSequence()
                .mapNotNull { provider -> provider.getMetaTypeProvider(psiFile) }
                .firstOrNull()
        }
      }
    }
    // Reached only when the PSI file has no virtual file.
    return null
  }

  fun getModel(apiVersion: String?) : HelmModel {
    // A null or unknown version falls back to v1, so "v3" or a missing key gives the v1 model.
    return models[apiVersion] ?: models.getValue("v1")
  }

  private fun getModelByChartFile(psi: PsiFile) : HelmModel {
    // A non-YAML file or a missing apiVersion key yields null here, which selects v1.
    val apiVersion = (psi as? YAMLFile)
      ?.getTopLevelMapping()
      ?.getKeyValueByKeyIgnoreSpaces("apiVersion")
      ?.valueText

    return getModel(apiVersion)
  }

  fun getApiVersions() = models.keys

  inner class HelmModelImpl(override val apiVersion: String) : HelmModel {

    override val objectSchemas by lazy { loadHelmObjects(apiVersion) }

    /**
     * A getter, so every model returns the same list, loaded once on first access.
     */
    override val functions get() = allFunctions

  }

}
