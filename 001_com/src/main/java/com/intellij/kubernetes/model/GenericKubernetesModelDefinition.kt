/*
 * Lets callers build a Kubernetes YAML meta class step by step: named fields, extra applicable
 * resource identities, and at most one any-name feature, typed or unstructured. A private flag
 * records that feature, and both adding methods assert it is unset first, so a second call fails
 * when assertions are enabled.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.shortenTypeName
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlUnstructuredClass

open class GenericKubernetesModelDefinition(typeName: String,
                                            specInfo: ModelData.SpecInfo?)
    : KubernetesModelDefinition(typeName, specInfo) {

    init {
        displayName = typeName.shortenTypeName()
    }

    fun addFeature(name: String, type: YamlMetaType): Field {
        return addFeature(Field(name, type))
    }

    /**
     * The cast holds because the base class creates this set as a HashSet; duplicate keys are
     * ignored.
     */
    fun addApplicableResources(keys: Collection<ResourceIdentity>) {
        (applicableResources as HashSet).addAll(keys)
    }

    private var hasAnyNameFeature = false

    fun addAnyNameFeature(fieldType: YamlMetaType, isArray: Boolean) {
        assert(!hasAnyNameFeature)
        val field = addFeature(Field("<any-name>", fieldType)).withAnyName()
        if (isArray) {
            field.withMultiplicityMany()
        }
        hasAnyNameFeature = true
    }

    fun addUnstructuredAnyNameFeature() {
        assert(!hasAnyNameFeature)
        YamlUnstructuredClass.addUnstructuredFeature(this)
        hasAnyNameFeature = true
    }

    fun hasAnyNameFeature(): Boolean = hasAnyNameFeature

}
