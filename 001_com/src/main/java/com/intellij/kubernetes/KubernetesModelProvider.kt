/*
 * Hands out shared Kubernetes models, one per distinct combination of main API version and
 * external specs. Each model sits in a reference-counted holder kept in a map, and the holders are
 * guarded by that map's own lock. useModel loads the model and its JSON schema manager on the
 * first request and raises the use count on every request. Each context is meant to be released
 * later, and the last release removes the holder so the next request loads a fresh model.
 * Invalidating a context drops its holder at once whatever its count. emptyModelContext is an
 * inert context whose model answers every query with empty sets, null or UNDEFINED.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.JsonSchemaManager
import com.intellij.kubernetes.model.KubernetesModel
import com.intellij.kubernetes.model.ModelData
import com.intellij.kubernetes.model.RegularJsonSchemaManager
import com.intellij.kubernetes.model.RegularKubernetesModel
import com.intellij.kubernetes.model.ResourceIdentity
import com.intellij.kubernetes.ui.reportModelLoadingError
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.Project
import com.intellij.ultimate.PluginVerifier
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLDocument
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicBoolean

class KubernetesModelProvider {

  // Settings with the same main API version and external specs share one model
  private class ModelKey(settings: KubernetesModelSettings) {
    /**
     * Hash of the main API version followed by the external specs in list order, so reordering the
     * specs generally changes the key.
     */
    val modelHash: Int = listOf(settings.mainApiVersion).plus(settings.externalSpecs).toTypedArray().contentHashCode()

    override fun hashCode(): Int = modelHash

    /**
     * Two keys are equal whenever their hashes match; no other data is compared.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      other as ModelKey
      if (modelHash != other.modelHash) return false
      return true
    }
  }

  /**
   * Holders by key. Every read and write happens while synchronized on this map, which also makes
   * model loading run one at a time.
   */
  private val myModelHolders: MutableMap<ModelKey, ModelHolder> = HashMap()
  val emptyModelContext: KubernetesModelContext = NullModelContext

  init {
    PluginVerifier.verifyUltimatePlugin()
  }

  fun useModel(project: Project, settings: KubernetesModelSettings): KubernetesModelContext {
    synchronized(myModelHolders) {
      val modelKey = ModelKey(settings)
      // The model loads only when no holder exists for the key. use() then counts this caller, so
      // a fresh holder starts at one user and a shared holder goes up by one.
      return myModelHolders.computeIfAbsent(modelKey) {
        // Loading errors are reported to the project of the caller that triggered the load, even
        // though later callers share the same model.
        val k8sModel = RegularKubernetesModel.loadFromEmbeddedSpec(settings.mainApiVersion, settings.externalSpecs,
          object : RegularKubernetesModel.ErrorHandler {
            override fun handleFileError(specInfo: ExternalSpecInfo, error: Exception) {
              val errorMessage = KubernetesBundle.getText("KubernetesModelProvider.model.loading.file.error", specInfo.localFile, error.message)
              reportModelLoadingError(errorMessage, project)
            }

            override fun handleUnresolvedDefinition(typeName: String, specInfo: ModelData.SpecInfo) {
              val errorMessage = KubernetesBundle.getText("KubernetesModelProvider.model.loading.unresolved.definition.error", typeName, specInfo.specFileMoniker)
              reportModelLoadingError(errorMessage, project)
            }

            override fun handleGenericError(typeName: String, specInfo: ModelData.SpecInfo, message: String) {
              val errorMessage = KubernetesBundle.getText("KubernetesModelProvider.model.loading.processing.definition.error", typeName, specInfo.specFileMoniker, message)
              reportModelLoadingError(errorMessage, project)
            }
          })

        val jsonSchemaDirectory: Path = Paths.get(PathManager.getSystemPath()).resolve("kubernetes")
          .resolve("json-schema")
        // The schema manager gets the model's main spec info through this lambda, from the same
        // model it was built with.
        val schemaManager = RegularJsonSchemaManager(k8sModel, jsonSchemaDirectory) {
          k8sModel.mainSpecInfo
        }
        ModelHolder(k8sModel, schemaManager, modelKey)
      }.use()
    }

  }

  /**
   * Called from release() with the map lock already held; Java monitors are reentrant, so taking
   * the lock again here does not block. The holder is removed once its count reaches zero.
   */
  private fun releaseModel(modelKey: ModelKey) {
    synchronized(myModelHolders) {
      val holder = myModelHolders[modelKey]
      if (holder != null && holder.decrement()) {
        myModelHolders.remove(modelKey)
      }
    }
  }

  /**
   * Removes the holder whatever its count. Contexts already handed out keep their model, but the
   * next useModel for this key loads a new one.
   */
  private fun dropModel(modelKey: ModelKey) {
    synchronized(myModelHolders) {
      myModelHolders.remove(modelKey)
    }
  }

  private inner class ModelHolder(override val model: RegularKubernetesModel,
                                  override val jsonSchemaManager: JsonSchemaManager,
                                  private val modelKey: ModelKey) : KubernetesModelContext {
    /**
     * Atomic, so invalidate drops the holder only once even when several threads call it at the
     * same time.
     */
    private val myValid = AtomicBoolean(true)
    override val isValid: Boolean get() = myValid.get()

    private var myOutdated = false
    override val isOutdated: Boolean get() = myOutdated

    override fun markOutdated() {
      myOutdated = true
    }

    override fun clearOutdated() {
      myOutdated = false
    }

    override fun invalidate() {
      if (myValid.compareAndSet(true, false)) {
        dropModel(modelKey)
      }
    }

    private var myUsageCounter = 0

    /**
     * Called only from useModel under the map lock, which keeps this unsynchronized counter
     * consistent.
     */
    fun use(): KubernetesModelContext {
      myUsageCounter++
      return this
    }

    /**
     * Only the holder currently mapped under the key is counted down. After invalidate, a newer
     * holder may sit under the same key, and a stale context must not decrement it.
     */
    override fun release() {
      synchronized(myModelHolders) {
        if (myModelHolders[modelKey] === this) {
          releaseModel(modelKey)
        }
      }
    }

    /**
     * Returns true when the count drops to zero, which tells releaseModel to remove the holder.
     */
    fun decrement(): Boolean {
      assert(myUsageCounter > 0)
      myUsageCounter--
      return myUsageCounter == 0
    }
  }

  companion object {
    private object NullModelContext : KubernetesModelContext {
      private const val VALID = true
      private const val OUTDATED = false

      override fun release() {
      }

      override fun invalidate() {
      }

      override fun markOutdated() {
      }

      override fun clearOutdated() {
      }

      override val model: KubernetesModel
        get() = NullKubernetesModel

      /**
       * A new empty manager object is created on each access.
       */
      override val jsonSchemaManager: JsonSchemaManager
        get() = object : JsonSchemaManager {}
      override val isValid: Boolean get() = VALID
      override val isOutdated: Boolean get() = OUTDATED
    }

    private object NullKubernetesModel : KubernetesModel {
      override val editableFullApiVersions: Set<String>
        get() = emptySet()
      override val nonEditableFullApiVersions: Set<String>
        get() = emptySet()
      override val kustomizationResourceId: ResourceIdentity
        get() = ResourceIdentity.UNDEFINED
      override val mainResourceIds: Set<ResourceIdentity>
        get() = emptySet()
      override fun getRoot(document: YAMLDocument): Field? {
        return null
      }

      override fun getResourceId(document: YAMLDocument): ResourceIdentity? {
        return null
      }

      override fun getMainApiResourceId(apiVersion: String?, kind: String?): ResourceIdentity {
        return ResourceIdentity.UNDEFINED
      }

      override fun findResourceModel(resourceId: ResourceIdentity): Field? {
        return null
      }

      override fun getKinds(apiVersion: String): Set<String> {
        return emptySet()
      }

      override fun getMainKinds(apiVersion: String): Set<String> {
        return emptySet()
      }

      override val mainSpecInfo: ModelData.SpecInfo
        get() = ModelData.SpecInfo("Empty Kubernetes model", "0.0", null)
      override val mainApiVersions: Set<String>
        get() = emptySet()
      override val editableResources: Set<ResourceIdentity>
        get() = emptySet()
      override val nonEditableResources: Set<ResourceIdentity>
        get() = emptySet()

      override fun getDescription(type: YamlMetaType, field: Field?): String? {
        return null
      }
    }
  }
}
