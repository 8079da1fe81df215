/*
 * Converts the merged OpenAPI schema definitions in ModelData into YAML meta types and returns one
 * top-level Field per Kubernetes resource identity. build picks the resource definitions and
 * resolves each through toYamlMetaType, which checks a per-builder cache, then computes the type
 * from the merged definitions, then falls back to an UnresolvedDefinition. computeYamlMetaType
 * tries, in order, a reflectively named class, a $ref, an array item type, and finally a
 * combination of the base type, scalar validators and anyOf/oneOf/allOf/not constituents. Object
 * schemas become GenericKubernetesModelDefinition instances that are cached before their
 * properties are walked, so self-referencing schemas terminate. Descriptions go to the
 * documentation model and are also scanned for deprecation markers.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.model.ModelData.DefinitionInfo
import com.intellij.kubernetes.model.ModelData.SpecInfo
import com.intellij.kubernetes.model.openapi.FieldType
import com.intellij.kubernetes.model.openapi.SchemaObject
import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnyScalarType
import org.jetbrains.yaml.meta.model.YamlAnything
import org.jetbrains.yaml.meta.model.YamlBooleanType
import org.jetbrains.yaml.meta.model.YamlEnumType
import org.jetbrains.yaml.meta.model.YamlIntegerType
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlNumberType

internal class KubernetesYamlModelBuilder(private val modelData: ModelData,
                                 private val documentationModel: KubernetesDocumentationModel,
                                 private val errorHandler: RegularKubernetesModel.ErrorHandler?) {

  /**
   * Keyed by definition name and written only by toCustomMetaType, so only object types are
   * reused; other named definitions are recomputed on every reference.
   */
  private val yamlTypeCache: MutableMap<String, YamlMetaType> = HashMap()

  private val definitions: Map<String, DefinitionInfo>
    get() = modelData.mergedDefinitions

  /**
   * A later definition that lists the same resource identity replaces the earlier Field in the
   * result.
   */
  fun build(): Map<ResourceIdentity, Field> {
    val result: MutableMap<ResourceIdentity, Field> = HashMap()
    val resourceDefinitions: Map<String, DefinitionInfo> = modelData.mergedDefinitions.entries
      .filter { (_, value) -> value.definition.isResourceDefinition() }
      .associate { (key, value) -> key to value }

    for ((definitionId, definitionInfo) in resourceDefinitions) {
      val type = toYamlMetaType(definitionId, definitionInfo.specInfo)
      val s = documentationModel.getDescription(type)
      // The description is found only if toCustomMetaType stored one for this type, which requires
      // the schema to have a description.
      val deprecated = s?.let { analyzeDescriptionForDeprecation(it) } ?: false

      if (type !is KubernetesModelDefinition) {
        log.error("schema object $definitionId wasn't processed as resource definition though it has appropriate properties")
      }
      // Each applicable resource gets its own Field, and all of these Fields share the same meta
      // type instance.
      for (resourceId in (type as KubernetesModelDefinition).applicableResources) {
        val field = Field(definitionId, type)
          .setRequired()
        // Resources start out editable, and any resource missing from editableResources is marked
        // non-editable.
        if (resourceId !in modelData.editableResources) {
          field.setNonEditable()
        }
        if (deprecated) {
          field.setDeprecated()
        }
        result[resourceId] = field
      }
    }
    return result
  }

  /**
   * The given specInfo is used only for the unresolved fallback; a resolved definition is built
   * with its own specInfo. For example, a name absent from both the cache and the merged
   * definitions notifies the error handler and returns a placeholder.
   */
  private fun toYamlMetaType(typeName: String, specInfo: SpecInfo): YamlMetaType =
    yamlTypeCache[typeName]
    ?: definitions[typeName]
      ?.let {
        computeYamlMetaType(it.definition, typeName, it.specInfo)
      }
    ?: run {
      errorHandler?.handleUnresolvedDefinition(typeName, specInfo)
      UnresolvedDefinition(typeName, specInfo)
    }

  private fun computeYamlMetaType(definition: SchemaObject, typeName: String, specInfo: SpecInfo): YamlMetaType {
    toCustomIntellijMetaType(definition, typeName, specInfo)?.let {
      return it
    }
    // A ref such as "#/definitions/X" is resolved by the key "X"; any other format yields an
    // UnresolvedDefinition plus a generic error.
    definition.ref?.let { ref ->
      return (getDefinitionKey(ref)
              ?.let { toYamlMetaType(it, specInfo) }
              ?: UnresolvedDefinition(typeName, specInfo).also {
                errorHandler?.handleGenericError(typeName, specInfo, "Unrecognized reference format: $ref")
              })
    }
    // An array resolves to its item type, and the caller marks the field as many-valued; an array
    // without items accepts any scalar.
    if (definition.type == FieldType.ARRAY) {
      return definition.items?.let {
        computeYamlMetaType(it, "${typeName}:items", specInfo)
      } ?: YamlAnyScalarType.getInstance()
    }
    // A schema that yields no constituents at all, such as one that is empty, accepts anything.
    return constructConstituentTypes(definition, typeName, specInfo)
      .takeIf {
        it.isNotEmpty()
      }
      ?.let { types ->
        makeCompoundModelDefinitionIfNeeded(typeName, specInfo, types)
      }
    ?: YamlAnything.getInstance()
  }

  /**
   * Builds the object type for a schema and returns the same instance that is placed in the cache.
   */
  private fun toCustomMetaType(typeName: String, definition: SchemaObject, specInfo: SpecInfo): GenericKubernetesModelDefinition {
    val objectType = GenericKubernetesModelDefinition(typeName, specInfo)

    // registered before the properties are processed so that recursive references resolve to this type
    yamlTypeCache[typeName] = objectType

    // An additionalProperties schema gives entries under any key its value type. Without one,
    // arbitrary keys are allowed only when there are no declared properties or unknown fields are
    // preserved.
    definition.additionalPropertiesObject
      ?.let {
        objectType.addAnyNameFeature(
          computeYamlMetaType(it, "${typeName}:additionalProperties", specInfo),
          it.type == FieldType.ARRAY)
      }
    ?: run {
      if (definition.properties.isEmpty() || specInfo.preserveUnknownFields) {
        objectType.addUnstructuredAnyNameFeature()
      }
    }

    definition.description
      ?.let {
        documentationModel.storeDescription(it, objectType)
      }

    // A CRD with group-version-kinds always uses the shared ObjectMeta type for metadata, and the
    // schema's own metadata property is then skipped below.
    var metadataProcessed = false
    if (specInfo.isCrd && definition.groupVersionKinds.isNotEmpty()) {
      objectType.addFeature(METADATA_KEY, toYamlMetaType(OBJECT_META_TYPE_NAME, specInfo))
      metadataProcessed = true
    }

    for ((key, value) in definition.properties) {
      if (key == METADATA_KEY && metadataProcessed) continue
      // Object properties named selector, labels or matchLabels are modelled as label containers
      // instead of by their schema.
      val field = objectType.addFeature(key,
                                        if (isLabelContainer(definition, key, value)) {
                                          KubernetesLabelContainer
                                        }
                                        else {
                                          computeYamlMetaType(value, "${typeName}:${key}", specInfo)
                                        })
      if (value.type == FieldType.ARRAY) {
        field.withMultiplicityMany()
      }
      if (definition.required.contains(key)) {
        field.setRequired()
      }

      value.description?.let { documentationModel.storeDescription(it, objectType, field) }
      if (isNonEditable(key, value)) {
        field.setNonEditable()
      }
      if (isDeprecated(value)) {
        field.setDeprecated()
      }
    }

    // These identities are what build iterates to produce the top-level fields.
    objectType.addApplicableResources(definition.groupVersionKinds.map { ResourceIdentity.create(it) })
    return objectType
  }

  /**
   * A single constituent is returned unwrapped. For example, "type: string" alone gives the strict
   * string type, while "type: integer" with "minimum: 0" gives a compound of the integer type and
   * a minimum validator.
   */
  private fun makeCompoundModelDefinitionIfNeeded(typeName: String, specInfo: SpecInfo, constituents: List<YamlMetaType>): YamlMetaType {
    assert(constituents.isNotEmpty())
    return if (constituents.size == 1) {
      constituents.first()
    }
    else {
      KubernetesCompoundModelDefinition(typeName, specInfo, constituents)
    }
  }

  /**
   * The named class needs a public constructor taking (String, SpecInfo). Only a missing class is
   * reported and turned into null; other reflection failures propagate to the caller.
   */
  private fun toCustomIntellijMetaType(definition: SchemaObject, typeName: String, specInfo: SpecInfo): YamlMetaType? {
    definition.metatypeName?.let {
      try {
        val clazz = Class.forName(it)
        val constructor = clazz.getConstructor(String::class.java, SpecInfo::class.java)
        return constructor.newInstance(typeName, specInfo) as YamlMetaType
      }
      catch (e: ClassNotFoundException) {
        errorHandler?.handleGenericError(typeName, specInfo, "couldn't find processing class: $it")
        return null
      }
    }
    return null
  }

  private fun isLabelContainer(thisType: SchemaObject, propertyName: String, propertyType: SchemaObject): Boolean =
    labelContainerNames.contains(propertyName) && propertyType.type == FieldType.OBJECT

  /**
   * A property counts as read-only if it is named status, is flagged readOnly, or has the
   * system-populated phrase in its description.
   */
  private fun isNonEditable(key: String, value: SchemaObject): Boolean =
    (key == "status") || (value.readOnly == true) || (value.description?.contains("Populated by the system. Read-only.") ?: false)

  private fun isDeprecated(def: SchemaObject): Boolean =
    def.deprecated == true || def.description?.let {
      analyzeDescriptionForDeprecation(it)
    } ?: false

  private fun analyzeDescriptionForDeprecation(description: String): Boolean {
    return deprecationRegex.containsMatchIn(description)
  }

  /**
   * A schema without a type still counts as an object when it has properties or sets
   * additionalProperties.
   */
  private fun constructConstituentTypes(def: SchemaObject, typeName: String, specInfo: SpecInfo): List<YamlMetaType> {
    val isObjectDefinition = def.type == FieldType.OBJECT ||
                             (def.type == null && (def.properties?.isNotEmpty() == true || def.isAdditionalPropertiesSet))
    val typeConstituent = when (def.type) {
      FieldType.INTEGER -> YamlIntegerType.getInstance(false)
      FieldType.NUMBER -> YamlNumberType.getInstance(false)
      FieldType.BOOLEAN -> YamlBooleanType.getSharedInstance()
      FieldType.STRING -> YamlStrictStringType.instance
      else -> if (isObjectDefinition) toCustomMetaType(typeName, def, specInfo) else null
    }

    // Validators apply only to non-object schemas. Deprecated enum values are removed from the
    // ordinary literals and added back as deprecated literals, so they are still accepted.
    val scalarConstituents = if (!isObjectDefinition) {
      listOf(
        def.required
          .takeIf { it.isNotEmpty() }
          ?.let { OpenApiSchemaRequiredValidator(it.toSet()) },
        def.enum
          ?.let { enumValues -> ArrayList(enumValues).also { list -> def.deprecatedValues?.let { list.removeAll(it) } } }
          ?.let { YamlEnumType("<enum>").withLiterals(*it.toTypedArray()) }
          ?.apply { def.deprecatedValues?.let { withDeprecatedLiterals(*it.toTypedArray()) } }
          ?.apply { displayName = "enum" },
        def.maximum?.let { OpenApiSchemaMaximumValidator(it, def.exclusiveMaximum == true) },
        def.minimum?.let { OpenApiSchemaMinimumValidator(it, def.exclusiveMinimum == true) },
        def.maxLength?.let { OpenApiSchemaMaxLengthValidator(it) },
        def.minLength?.let { OpenApiSchemaMinLengthValidator(it) },
        def.pattern?.let { OpenApiSchemaPatternValidator(it) }).filterNotNull()
    }
    else emptyList()

    // Sub-schemas are converted recursively under synthetic names such as "T:anyOf", and these
    // names are never cached.
    val compositeConstituents = listOf(
      def.anyOf?.takeIf { it.isNotEmpty() }?.let { subSchemas ->
        KubernetesAnyOfType.anyOf(*subSchemas
                                    .map { computeYamlMetaType(it, "${typeName}:anyOf", specInfo) }
                                    .toTypedArray()
        )
      },
      def.oneOf?.takeIf { it.isNotEmpty() }?.let { subSchemas ->
        KubernetesOneOfType.oneOf(*subSchemas
                                    .map { computeYamlMetaType(it, "${typeName}:oneOf", specInfo) }
                                    .toTypedArray()
        )
      },
      def.allOf?.takeIf { it.isNotEmpty() }?.let { subSchemas ->
        KubernetesAllOfType.allOf(*subSchemas
                                    .map { computeYamlMetaType(it, "${typeName}:allOf", specInfo) }
                                    .toTypedArray()
        )
      },
      def.not?.let {
        KubernetesNotType("${typeName}:not",
                          computeYamlMetaType(it, "${typeName}:not", specInfo))
      }
    ).filterNotNull()

    // Result order is the base type first, then validators, then composite constraints.
    return listOfNotNull(typeConstituent) + scalarConstituents + compositeConstituents
  }

  private fun getDefinitionKey(ref: String): String? =
    if (ref.startsWith(REF_PREFIX)) {
      ref.substring(REF_PREFIX.length)
    }
    else null

  companion object {
    private val log: Logger = Logger.getInstance(KubernetesYamlModelBuilder::class.java)
    /**
     * Matches "Deprecated" or "DEPRECATED" at the start of the text or after a non-word character,
     * and only when a non-word character follows. So "Deprecated: use x" matches, while a text
     * that ends with "Deprecated" and an all-lowercase "deprecated" do not.
     */
    private val deprecationRegex = "(^|\\W)D(EPRECATED|eprecated)\\W".toRegex()
    private val labelContainerNames: Set<String> = setOf("selector", "labels", "matchLabels")
    private const val REF_PREFIX = "#/definitions/"
    private const val OBJECT_META_TYPE_NAME = "io.k8s.apimachinery.pkg.apis.meta.v1.ObjectMeta"
    private const val METADATA_KEY = "metadata"
  }
}
