/*
 * Caches one loaded Kubernetes model and its JSON schema manager per settings hash, shared by all
 * callers and reference-counted. useModel loads the model on the first request for a key and
 * otherwise returns the cached holder. Every context it returns must be released, and the holder
 * leaves the cache when its count reaches zero. invalidate removes a holder at once whatever its
 * count, after which releasing that stale holder does nothing.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.ExternalSpecInfo
import com.intellij.kubernetes.model.JsonSchemaManager
import com.intellij.kubernetes.model.KubernetesModel
import com.intellij.kubernetes.model.KubernetesModelSettings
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

/**
 * Service that provides [KubernetesModelContext] according to a [spec][KubernetesModelSettings].
 * If identical [kubernetes model][KubernetesModel] is already loaded from files,
 * this existing [model][KubernetesModel] will be used.
 * Otherwise, the model definition must be loaded from files.
 */
internal class KubernetesModelProvider {

    /**
     * Guarded by synchronizing on the map itself; every access below takes this lock, including
     * ModelHolder's release and invalidate.
     */
    private val modelHolders = HashMap<ModelKey, ModelHolder>()

    init {
        PluginVerifier.verifyUltimatePlugin()
    }

    /**
     * Shared context whose release and invalidate do nothing, so callers can handle it like any
     * other context.
     */
    val emptyModelContext: KubernetesModelContext = NullModelContext

    /**
     * Each call counts as one use, even on a cache hit, so each needs a matching release. Loading
     * errors go only to the project of the call that triggered the load; later callers sharing the
     * model get no reports.
     */
    fun useModel(project: Project, settings: KubernetesModelSettings): KubernetesModelContext {
        synchronized(modelHolders) {
            val key = ModelKey(settings)
            // The loader runs only for a new key, and it runs while the lock is held, so
            // concurrent callers of any method here wait until loading ends.
            return modelHolders.computeIfAbsent(key) {
                val model = RegularKubernetesModel.load(settings, object : RegularKubernetesModel.ErrorHandler {
                    override fun handleFileError(specInfo: ExternalSpecInfo, error: Exception) {
                        reportModelLoadingError(KubernetesBundle.message(
                            "KubernetesModelProvider.model.loading.file.error",
                            specInfo.localFile,
                            error.message), project
                        )
                    }

                    override fun handleUnresolvedDefinition(typeName: String, specInfo: ModelData.SpecInfo) {
                        reportModelLoadingError(KubernetesBundle.message(
                            "KubernetesModelProvider.model.loading.unresolved.definition.error",
                            typeName,
                            specInfo.specFileMoniker), project
                        )
                    }

                    override fun handleGenericError(typeName: String, specInfo: ModelData.SpecInfo, message: String) {
                        reportModelLoadingError(KubernetesBundle.message(
                            "KubernetesModelProvider.model.loading.processing.definition.error",
                            typeName,
                            specInfo.specFileMoniker,
                            message), project
                        )
                    }
                })
                // Schema files live under the IDE system path in kubernetes/json-schema, and the
                // model's loadMainSpec is handed over as a method reference.
                val jsonSchemaManager = RegularJsonSchemaManager(
                    model,
                    Paths
                        .get(PathManager.getSystemPath())
                        .resolve("kubernetes")
                        .resolve("json-schema"),
                    model::loadMainSpec)
                ModelHolder(model, jsonSchemaManager, key)
            }.use()
        }
    }

    fun invalidateAll() {
        // Values are copied under the lock and invalidated outside it, because each invalidate
        // removes its entry from the map, which would disturb iteration over the live collection.
        synchronized(modelHolders) { ArrayList(modelHolders.values) }.forEach { it.invalidate() }
    }

    /**
     * Reached from release with the lock already held, so the nested synchronized simply
     * re-enters. For example, two useModel calls followed by two releases remove the entry on the
     * second release.
     */
    private fun releaseModel(key: ModelKey) {
        synchronized(modelHolders) {
            modelHolders[key]?.let {
                if (it.decrement()) {
                    modelHolders.remove(key)
                }
            }
        }
    }

    /**
     * Removes the entry whatever the usage count; holders already handed out stay usable but are
     * no longer cached.
     */
    private fun dropModel(key: ModelKey) {
        synchronized(modelHolders) { modelHolders.remove(key) }
    }

    /**
     * Equality rests only on settings.hashCode(), taken once at construction, so any two settings
     * with the same hash share one cached model.
     */
    private class ModelKey(settings: KubernetesModelSettings) {

        val modelHash = settings.hashCode()

        override fun hashCode(): Int {
            return modelHash
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            if (modelHash != (other as ModelKey).modelHash) return false
            return true
        }
    }

    private inner class ModelHolder(
        override val model: RegularKubernetesModel,
        override val jsonSchemaManager: JsonSchemaManager,
        private val modelKey: ModelKey) : KubernetesModelContext {

        /**
         * compareAndSet lets only the first invalidate call remove the entry; later calls see
         * false and do nothing.
         */
        private val valid = AtomicBoolean(true)
        private var outdated = false
        private var usageCounter = 0

        override val isValid: Boolean
            get() = valid.get()

        override val isOutdated: Boolean
            get() = outdated

        override fun markOutdated() {
            outdated = true
        }

        override fun clearOutdated() {
            outdated = false
        }

        override fun invalidate() {
            if (valid.compareAndSet(true, false)) {
                dropModel(modelKey)
            }
        }

        fun use(): KubernetesModelContext {
            usageCounter++
            return this
        }

        /**
         * The identity check turns release into a no-op once this holder has been invalidated or
         * replaced by a newer holder for the same key, so a stale release cannot lower the newer
         * holder's count.
         */
        override fun release() {
            synchronized(modelHolders) {
                if (modelHolders[modelKey] === this) releaseModel(modelKey)
            }
        }

        /**
         * Returns true when the last use is gone; the assert only fires when JVM assertions are
         * enabled.
         */
        fun decrement(): Boolean {
            assert(usageCounter > 0)
            usageCounter--
            return usageCounter == 0
        }
    }

    companion object {

        /**
         * Answers every query with null, an empty set or ResourceIdentity.UNDEFINED.
         */
        private object NullKubernetesModel : KubernetesModel {

            override fun getRoot(document: YAMLDocument): Field? = null

            override val editableFullApiVersions = setOf<String>()
            override val nonEditableFullApiVersions = setOf<String>()

            override val kustomizationResourceId = ResourceIdentity.UNDEFINED
            override val mainResourceIds = setOf<ResourceIdentity>()
            override val mainSpecInfo get() = ModelData.SpecInfo("Empty Kubernetes model", "0.0", null)
            override val mainApiVersions = setOf<String>()

            override fun findResourceModel(resourceId: ResourceIdentity): Field? = null

            override val editableResources = setOf<ResourceIdentity>()
            override val nonEditableResources = setOf<ResourceIdentity>()

            override fun getKinds(apiVersion: String) = setOf<String>()
            override fun getMainKinds(apiVersion: String) = setOf<String>()

            override fun getResourceId(document: YAMLDocument): ResourceIdentity? = null
            override fun getMainApiResourceId(apiVersion: String?, kind: String?) = ResourceIdentity.UNDEFINED
            override fun getDescription(type: YamlMetaType, field: Field?): String? = null
        }

        private object NullModelContext : KubernetesModelContext {

            override val isValid = true

            override val isOutdated = false

            override fun release() {}

            override fun invalidate() {}

            override fun markOutdated() {}

            override fun clearOutdated() {}

            override val model: KubernetesModel
                get() = NullKubernetesModel

            /**
             * A fresh object is built on each access; it yields no schema file, and its ensure
             * step does nothing.
             */
            override val jsonSchemaManager: JsonSchemaManager
                get() = object : JsonSchemaManager {
                    override fun getJsonSchemaFile(resourceId: ResourceIdentity): Path? = null
                    override fun ensureJsonSchemaExists() {}
                }
        }
    }
}
