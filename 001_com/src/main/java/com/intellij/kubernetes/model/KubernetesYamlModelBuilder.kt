/*
 * Turns the merged schema definitions in ModelData into YAML meta types, and returns one required
 * top-level Field for each resource identity that a resource definition applies to. build walks
 * the resource definitions through toYamlMetaType, which checks a name cache and otherwise calls
 * computeYamlMetaType. That method tries a reflectively created custom type, then an enum, scalar
 * or array mapping, then a "#/definitions/" reference, and finally builds a
 * GenericKubernetesModelDefinition with one feature per property. Each object type is cached
 * before its properties are resolved, so schemas that refer back to themselves finish.
 * Descriptions go to the documentation model, which build also reads to detect deprecation.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.model.ModelData.SpecInfo
import com.intellij.kubernetes.model.RegularKubernetesModel.ErrorHandler
import com.intellij.kubernetes.model.swagger20.Definition
import com.intellij.kubernetes.model.swagger20.FieldType
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlBooleanType
import org.jetbrains.yaml.meta.model.YamlEnumType
import org.jetbrains.yaml.meta.model.YamlIntegerType
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlNumberType
import org.jetbrains.yaml.meta.model.YamlStringType

class KubernetesYamlModelBuilder(
  private val modelData: ModelData,
  private val documentationModel: KubernetesDocumentationModel,
  private val errorHandler: ErrorHandler?
) {

  private fun getDefinitions() = modelData.mergedDefinitions

  /**
   * Each identity keeps only one Field, so if two definitions list the same identity, the one
   * processed later replaces the earlier entry.
   */
  fun build(): Map<ResourceIdentity, Field> {
    val result = HashMap<ResourceIdentity, Field>()
    getDefinitions()
      .filter { it.value.definition.isResourceDefinition }
      .forEach { (definitionName, definitionInfo) ->
        val definition = toYamlMetaType(definitionName, definitionInfo.specInfo)
        val description = documentationModel.getDescription(definition)
        // Deprecation is judged from the description the documentation model returns for the built
        // type, not from the raw schema text.
        val isDeprecated = description?.let(::analyzeForDeprecation) ?: false
        (definition as KubernetesModelDefinition).applicableResources.forEach { rid ->
          val field = Field(definitionName, definition).setRequired()
          if (rid !in modelData.editableResources) field.setNonEditable()
          if (isDeprecated) field.setDeprecated()
          result[rid] = field
        }
      }
    return result
  }

  private val yamlTypeCache = HashMap<String, YamlMetaType>()

  /**
   * A cache hit returns at once. The found definition's own specInfo is used for building, and the
   * passed specInfo only for error reporting. An unknown name is reported and yields an
   * UnresolvedDefinition that is never cached, so each later lookup reports it again.
   */
  private fun toYamlMetaType(typeName: String, specInfo: SpecInfo): YamlMetaType =
    yamlTypeCache[typeName] ?: run {
      val definitionInfo = getDefinitions()[typeName]
      if (definitionInfo != null) {
        computeYamlMetaType(definitionInfo.definition, typeName, definitionInfo.specInfo)
      }
      else {
        errorHandler?.handleUnresolvedDefinition(typeName, specInfo)
        UnresolvedDefinition(typeName, specInfo)
      }
    }

  /**
   * The order of checks decides the result: a definition with metatypeName never reaches the type
   * mapping, and a scalar or array type is used even if a ref is also present.
   */
  private fun computeYamlMetaType(definition: Definition, typeName: String, specInfo: SpecInfo): YamlMetaType {
    val declaredMetaType = toCustomIntellijMetaType(definition, typeName, specInfo)
    if (declaredMetaType != null) return declaredMetaType

    val predefinedType = toStandardYamlMetaType(definition, typeName, specInfo)
    if (predefinedType != null) return predefinedType

    val ref = definition.ref
    if (ref != null) {
      val def = getDefinitionKey(ref)
      if (def == null) {
        errorHandler?.handleGenericError(typeName, specInfo, "Unrecognized reference format: ${definition.ref}")
        return UnresolvedDefinition(typeName, specInfo)
      }
      return toYamlMetaType(def, specInfo)
    }

    // Only generic object types are ever stored in the cache, and only here. A property that
    // refers back to this type gets this partly built instance.
    val objectType = GenericKubernetesModelDefinition(typeName, specInfo)
    yamlTypeCache[typeName] = objectType // put it in cache asap to avoid cycles

    val additionalProperties = definition.additionalProperties
    // Map-like object: values under any key get the type computed from additionalProperties, and
    // the flag marks array-valued entries.
    if (additionalProperties != null) {
      objectType.displayName = "object"
      objectType.addAnyNameFeature(
        computeYamlMetaType(
          additionalProperties,
          "$typeName#additionalProperties",
          specInfo
        ),
        additionalProperties.type == FieldType.ARRAY
      )
    }
    else if (definition.properties.isEmpty() || specInfo.preserveUnknownFields) {
      // An object with no declared properties, or one that keeps unknown fields, accepts any key
      // with an untyped value; declared properties are still added below.
      objectType.displayName = "object"
      objectType.addUnstructuredAnyNameFeature()
    }
    definition.description?.let { documentationModel.storeDescription(it, objectType) }

    var metadataProcessed = false
    // for a CRD definition with a group/version/kind, metadata is typed as ObjectMeta
    // instead of the declared metadata property
    if (specInfo.isCrd && definition.getGroupVersionKinds().isNotEmpty()) {
      objectType.addFeature(METADATA_KEY, toYamlMetaType(OBJECT_META_TYPE_NAME, specInfo))
      // Makes the loop skip the declared metadata property, so the ObjectMeta feature is not
      // replaced.
      metadataProcessed = true
    }

    // Nested types are named by path, e.g. property "spec" of "X" becomes "X#spec", so inline
    // objects get their own cache entries.
    for ((propertyName, propertyDefinition) in definition.properties) {
      if (propertyName == METADATA_KEY && metadataProcessed) continue
      val ft =
        if (isLabelContainer(definition, propertyName, propertyDefinition))
          KubernetesLabelContainer
        else
          computeYamlMetaType(propertyDefinition, "$typeName#$propertyName", specInfo)
      val feature = objectType.addFeature(propertyName, ft)
      // The element type was already resolved from items, so only the multiplicity marks the list.
      if (propertyDefinition.type == FieldType.ARRAY) {
        feature.withMultiplicityMany()
      }
      if (propertyName in definition.requiredProperties) {
        feature.setRequired()
      }
      propertyDefinition.description?.let {
        documentationModel.storeDescription(it, objectType, feature)
      }
      if (isNonEditable(propertyName, propertyDefinition)) {
        feature.setNonEditable()
      }
      if (isDeprecated(propertyDefinition)) {
        feature.setDeprecated()
      }
    }

    // Non-resource types have no group/version/kinds and get an empty list.
    objectType.addApplicableResources(definition.getGroupVersionKinds().map { ResourceIdentity.create(it) })
    return objectType
  }

  /**
   * The named class needs a public (String, SpecInfo) constructor. Only ClassNotFoundException
   * falls back to the other mappings; any other reflection failure propagates.
   */
  private fun toCustomIntellijMetaType(definition: Definition, typeName: String, specInfo: SpecInfo): YamlMetaType? {
    val metatypeName = definition.metatypeName ?: return null
    return try {
      val clazz = Class.forName(metatypeName)
      val constructor = clazz.getConstructor(String::class.java, SpecInfo::class.java)
      constructor.newInstance(typeName, specInfo) as YamlMetaType
    } catch (e: ClassNotFoundException) {
      errorHandler?.handleGenericError(typeName, specInfo, "couldn't find processing class: $metatypeName")
      null
    }
  }

  private fun isLabelContainer(thisType: Definition, propertyName: String, propertyType: Definition): Boolean =
    propertyName in labelContainerNames && propertyType.type == FieldType.OBJECT

  private fun isNonEditable(key: String, value: Definition): Boolean =
    key == "status" || value.description?.contains("Populated by the system. Read-only.") == true

  private fun isDeprecated(def: Definition): Boolean =
    def.description?.let(::analyzeForDeprecation) ?: false

  /**
   * Case-insensitive substring test, e.g. "DEPRECATED: use foo" gives true.
   */
  private fun analyzeForDeprecation(description: String): Boolean = description.toLowerCase().contains("deprecated")

  private fun toStandardYamlMetaType(typeDef: Definition, typeName: String, specInfo: SpecInfo): YamlMetaType? {
    // Enum values take priority over the declared type, so a string schema with enum values
    // becomes an enum.
    if (typeDef.enumValues != null) {
      val result = YamlEnumType("<enum>").withLiterals(*typeDef.enumValues!!)
      result.displayName = "enum"
      return result
    }
    return when (typeDef.type) {
      FieldType.INTEGER -> YamlIntegerType.getInstance(false)
      FieldType.NUMBER -> YamlNumberType.getInstance(false)
      FieldType.BOOLEAN -> YamlBooleanType.getSharedInstance()
      FieldType.STRING -> YamlStringType.getInstance()
      // An array maps to its item type itself; the caller sets the multiplicity. Array definitions
      // must have items.
      FieldType.ARRAY -> {
        val ref = computeYamlMetaType(typeDef.items!!, "$typeName#items", specInfo)
        ref
      }
      else -> null
    }
  }

  /**
   * For example, "#/definitions/a.b.Pod" gives "a.b.Pod"; any other format gives null.
   */
  private fun getDefinitionKey(ref: String): String? {
    if (ref.startsWith(REF_PREFIX)) {
      return ref.substring(REF_PREFIX.length)
    }
    return null
  }

  companion object {
    private val labelContainerNames = setOf("selector", "labels", "matchLabels")
    private const val OBJECT_META_TYPE_NAME = "io.k8s.apimachinery.pkg.apis.meta.v1.ObjectMeta"
    private const val REF_PREFIX = "#/definitions/"
    private const val METADATA_KEY = "metadata"
  }
}
