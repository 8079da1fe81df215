/*
 * Resolves the `key` of a key-to-path item to an entry of a ConfigMap or Secret. It picks one of
 * three fixed delegates from the schema type of the enclosing volume source, then forwards
 * references, target info, validation and completion to that delegate. Each delegate pairs a data
 * adapter with a manipulator that names the field holding the referenced object's name: `name` for
 * ConfigMap volumes and secret projections, and `secretName` for secret volumes. When no delegate
 * matches, results are empty, null or skipped.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getK8sMetaType
import com.intellij.kubernetes.references.KubernetesMapResourceEntryReference
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import io.kubernetes.client.openapi.models.V1ConfigMap
import io.kubernetes.client.openapi.models.V1Secret
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLValue

/**
 * [io.kubernetes.client.openapi.models.V1KeyToPath]
 */
class KeyToPathKeyReferenceType(typeName: String, specInfo: ModelData.SpecInfo?)
    : MapObjectKeyReferenceType(typeName) {

    override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> =
        getDelegate(valueScalar)?.getReferencesFromValue(valueScalar)
        ?: emptyArray()

    override fun getTargetInfo(value: YAMLScalar): KubernetesMapResourceEntryReference.MapEntryInfo? =
        getDelegate(value)?.getTargetInfo(value)

    /**
     * Only scalar values reach a delegate, so mappings or sequences given as a value are not
     * checked here.
     */
    override fun validateValue(value: YAMLValue, problemsHolder: ProblemsHolder) {
        if (value is YAMLScalar)
            getDelegate(value)?.validateValue(value, problemsHolder)
    }

    override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> =
        getDelegate(insertedScalar)?.getValueLookups(insertedScalar, completionContext)
        ?: listOf()

    companion object {

        /* ConfigMaps */
        private object ConfigMapVolumeSourceNameManipulator : MapObjectNameManipulatorBase("name") {
            override fun getMapObjectNameHolderMapping(mapKeyScalar: YAMLScalar): YAMLMapping? =
                getVolumeSourceMapping(mapKeyScalar)
        }

        private object SecretVolumeSourceNameManipulator : MapObjectNameManipulatorBase("secretName") {
            override fun getMapObjectNameHolderMapping(mapKeyScalar: YAMLScalar): YAMLMapping? =
                getVolumeSourceMapping(mapKeyScalar)
        }

        private object SecretProjectionNameManipulator : MapObjectNameManipulatorBase("name") {
            override fun getMapObjectNameHolderMapping(mapKeyScalar: YAMLScalar): YAMLMapping? =
                getVolumeSourceMapping(mapKeyScalar)
        }

        // The three delegates are built once in the companion and shared by every instance of this
        // type.
        private val configMapDelegate = StaticMapObjectKeyReferenceType<V1ConfigMap>("", ConfigMapDataAdapter, ConfigMapVolumeSourceNameManipulator)
        private val secretDelegate = StaticMapObjectKeyReferenceType<V1Secret>("", SecretDataAdapter, SecretVolumeSourceNameManipulator)
        private val secretProjectionDelegate = StaticMapObjectKeyReferenceType<V1Secret>("", SecretDataAdapter, SecretProjectionNameManipulator)

        // Climbs two mappings up from the key scalar. The first is the item that holds `key`; the
        // second is the volume source whose schema type drives the choice of delegate. The `true`
        // flag makes each search start strictly above its argument.
        private fun getVolumeSourceMapping(mapKeyScalar: YAMLScalar): YAMLMapping? =
            // `items` entry:
            PsiTreeUtil.getParentOfType(mapKeyScalar, YAMLMapping::class.java, true)
                ?.let {
                    // `volumeSource` entry:
                    PsiTreeUtil.getParentOfType(it, YAMLMapping::class.java, true)
                }

        // Gives null when the scalar is not nested two mappings deep or the outer mapping has no
        // known type.
        private fun getDelegate(value: YAMLScalar): MapObjectKeyReferenceType? =
            getVolumeSourceMapping(value)
                ?.let { getK8sMetaType(it) }
                ?.typeName
                ?.let {
                    // The projection test runs first, so any type name ending in SecretProjection
                    // gets the projection delegate even when it also contains a resource kind. A
                    // name containing neither kind gets no delegate.
                    when {
                        it.endsWith("SecretProjection") -> secretProjectionDelegate
                        it.contains(SecretDataAdapter.resourceKind) -> secretDelegate
                        it.contains(ConfigMapDataAdapter.resourceKind) -> configMapDelegate
                        else -> null
                    }
                }
    }
}
