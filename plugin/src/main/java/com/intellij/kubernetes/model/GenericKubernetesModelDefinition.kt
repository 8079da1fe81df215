/*
 * Defines a YAML meta class for one Kubernetes type, shown by its shortened type name. It collects
 * fields and the resource identities it applies to. A flag allows one catch-all feature per
 * definition. That feature is either typed, optionally a sequence, or unstructured and accepting
 * anything.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.shortenTypeName
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnything
import org.jetbrains.yaml.meta.model.YamlMetaClass
import org.jetbrains.yaml.meta.model.YamlMetaType

open class GenericKubernetesModelDefinition(
  typeName: String,
  override val specInfo: ModelData.SpecInfo?
)
  : YamlMetaClass(typeName), KubernetesModelDefinition {

  init {
    displayName = shortenTypeName(typeName)
  }

  fun addFeature(name: String, type: YamlMetaType): Field = addFeature(Field(name, type))

  /**
   * The backing HashSet is exposed as a read-only Set, and addApplicableResources casts it back to
   * add to it. Duplicate identities collapse.
   */
  override val applicableResources: Set<ResourceIdentity> = HashSet()

  fun addApplicableResources(keys: Collection<ResourceIdentity>) {
    (applicableResources as HashSet<ResourceIdentity>).addAll(keys)
  }

  private var hasAnyNameFeature: Boolean = false

  fun addAnyNameFeature(fieldType: YamlMetaType, isArray: Boolean) {
    // A second catch-all feature fails this assert only when JVM assertions are enabled.
    assert(!hasAnyNameFeature)

    val feature = addFeature(Field("<any-name>", fieldType)).withAnyName()
    if (isArray) feature.withMultiplicityMany()

    hasAnyNameFeature = true
  }

  fun addUnstructuredAnyNameFeature() {
    assert(!hasAnyNameFeature)

    // The any-key field accepts anything, both directly and as sequence items, and allows an empty
    // value.
    addFeature("<any-key>", YamlAnything.getInstance())
      .withAnyName()
      .withRelationSpecificType(Field.Relation.SEQUENCE_ITEM, YamlAnything.getInstance())
      .withEmptyValueAllowed(true)

    hasAnyNameFeature = true
  }

  fun hasAnyNameFeature(): Boolean = hasAnyNameFeature
}
