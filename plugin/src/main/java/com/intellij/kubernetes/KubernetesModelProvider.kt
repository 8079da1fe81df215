/*
 * Shares loaded Kubernetes models between callers by reference counting. useModel turns the
 * settings into a key and, under a lock on the holder map, loads a model with its JSON schema
 * manager only when no holder exists for that key. It then raises that holder's usage count and
 * returns it. Each useModel must be matched by release on the returned context, and the holder
 * leaves the map once its count reaches zero. invalidate drops a holder at once, whatever its
 * count, so the next useModel with the same settings loads a fresh model. Loading errors are shown
 * to the user as project notifications.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.model.JsonSchemaManager
import com.intellij.kubernetes.model.RegularJsonSchemaManager
import com.intellij.openapi.application.PathManager
import java.nio.file.Paths
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.ExternalSpecInfo
import com.intellij.kubernetes.model.KubernetesModelSettings
import com.intellij.kubernetes.model.RegularKubernetesModel
import com.intellij.kubernetes.model.ModelData
import com.intellij.kubernetes.ui.createModelLoadingErrorNotification
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.ultimate.PluginVerifier
import java.util.concurrent.atomic.AtomicBoolean

@Service
class KubernetesModelProvider {
  init {
    PluginVerifier.verifyUltimatePlugin()
  }

  /**
   * Guarded by its own monitor: every read and write of this map, including the counter changes in
   * use and decrement, happens inside synchronized(modelHolders).
   */
  private val modelHolders = HashMap<ModelKey, ModelHolder>()

  fun useModel(project: Project, settings: KubernetesModelSettings): KubernetesModelContext =
    synchronized(modelHolders) {
      val modelKey = ModelKey(settings)
      // Loading runs while the lock is held, so other callers wait for it. Error notifications go
      // to the project of the caller that started the load, even when later callers reuse the
      // model.
      modelHolders.computeIfAbsent(modelKey) {
        val model = RegularKubernetesModel.load(settings, modelKey.modelHash, object : RegularKubernetesModel.ErrorHandler {
          override fun handleFileError(specInfo: ExternalSpecInfo, error: Exception) {
            KubernetesBundle.message("KubernetesModelProvider.model.loading.file.error", specInfo.localFile, error.message)
              .let { createModelLoadingErrorNotification(it).notify(project) }
          }
          override fun handleUnresolvedDefinition(typeName: String, specInfo: ModelData.SpecInfo) {
            KubernetesBundle.message("KubernetesModelProvider.model.loading.unresolved.definition.error", typeName, specInfo.specFileMoniker)
              .let { createModelLoadingErrorNotification(it).notify(project) }
          }
          override fun handleGenericError(typeName: String, specInfo: ModelData.SpecInfo, message: String) {
            KubernetesBundle.message("KubernetesModelProvider.model.loading.processing.definition.error",
                                     typeName, specInfo.specFileMoniker, message)
              .let { createModelLoadingErrorNotification(it).notify(project) }
          }
        })
        // Schema files live under the IDE system directory in kubernetes/json-schema.
        val jsonSchemaManager = RegularJsonSchemaManager(model, Paths.get(PathManager.getSystemPath()).resolve("kubernetes").resolve("json-schema"), model::loadMainSpec)
        // A new holder starts at zero uses; the use() call below raises it to 1, or adds one to an
        // existing holder's count.
        ModelHolder(model, jsonSchemaManager, modelKey)
      }.use()
    }

  fun invalidateAll() {
    // The values are copied under the lock, then invalidated outside it, because invalidate
    // removes entries from this map through dropModel while the loop runs.
    synchronized(modelHolders) { ArrayList(modelHolders.values) }
      .forEach(ModelHolder::invalidate)
  }

  /**
   * Removes the holder only when decrement reports that the last use was released. The chain maps
   * a true result to the key and removes it, and return@synchronized makes the function return
   * Unit.
   */
  private fun releaseModel(modelKey: ModelKey) = synchronized(modelHolders) {
    modelHolders[modelKey]
      ?.takeIf { it.decrement() }
      ?.let { modelKey }
      ?.also(modelHolders::remove)
    return@synchronized
  }

  private fun dropModel(modelKey: ModelKey) {
    synchronized(modelHolders) {
      modelHolders.remove(modelKey)
    }
  }

  /**
   * Keys compare only by the hash of the settings, so any two settings with equal hashCode share
   * one model. The same hash is passed to the model loader.
   */
  private class ModelKey(settings: KubernetesModelSettings) {
    val modelHash = settings.hashCode()
    override fun hashCode() = modelHash
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      other as ModelKey
      return modelHash == other.modelHash
    }
  }

  private inner class ModelHolder(override val model: RegularKubernetesModel, override val jsonSchemaManager: JsonSchemaManager, private val modelKey: ModelKey) : KubernetesModelContext {
    private val valid = AtomicBoolean(true)
    override fun isValid() = valid.get()

    /**
     * Independent of validity: this flag never affects whether the holder stays in the map.
     */
    private var outdated = false
    override fun isOutdated() = outdated
    override fun markOutdated() {
      outdated = true
    }
    override fun clearOutdated() {
      outdated = false
    }

    override fun invalidate() {
      // compareAndSet lets only the first invalidate call drop the holder, even when several
      // threads call it at once.
      if (valid.compareAndSet(true, false)) {
        dropModel(modelKey)
      }
    }

    private var usageCounter = 0

    fun use(): KubernetesModelContext {
      usageCounter++
      return this
    }

    override fun release() {
      synchronized(modelHolders) {
        // The identity check matters after invalidation: if this holder was dropped and a new one
        // was loaded for the same key, releasing the old holder must not lower the new one's
        // count.
        if (modelHolders[modelKey] === this) this@KubernetesModelProvider.releaseModel(modelKey)
      }
    }

    fun decrement(): Boolean {
      // When JVM assertions are enabled, this assertion fails for a release that has no matching
      // use.
      assert(usageCounter > 0)
      usageCounter--
      return usageCounter == 0
    }
  }
}
