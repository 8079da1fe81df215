/*
 * Turns the merged OpenAPI schema definitions in `ModelData` into YAML meta types and returns a
 * root field for each applicable Kubernetes resource identity. `build` picks the resource
 * definitions and resolves each one through `resolveYamlMetaType`, which caches by definition id.
 * On a cache miss, `computeYamlMetaType` checks the cases in order: a reflectively created custom
 * meta type, a `$ref`, an array, and finally a set of enum, scalar or object constituents plus
 * validators. Object types get their features from `populateCustomMetaType`, which recurses back
 * into `computeYamlMetaType`. Cyclic references are broken by a marker in the shared registry plus
 * a lazy supplier, so both caches persist for the builder's lifetime.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.model.openapi.FieldType
import com.intellij.kubernetes.model.openapi.SchemaObject
import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.Field.MetaTypeSupplier
import org.jetbrains.yaml.meta.model.YamlAnything
import org.jetbrains.yaml.meta.model.YamlArrayType
import org.jetbrains.yaml.meta.model.YamlBooleanType
import org.jetbrains.yaml.meta.model.YamlEnumType
import org.jetbrains.yaml.meta.model.YamlIntegerType
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlNumberType

/**
 * Holds mutable caches that fill up while `build` runs, so a second `build` call on the same
 * instance reuses the types produced by the first.
 */
class KubernetesYamlModelBuilder(
  private val modelData: ModelData,
  private val documentationModel: KubernetesDocumentationModel,
  private val errorHandler: RegularKubernetesModel.ErrorHandler?
) {

  /**
   * Read from `modelData` on every access rather than captured once at construction.
   */
  private val definitions: Map<String, ModelData.DefinitionInfo>
    get() = modelData.mergedDefinitions
  /**
   * Maps a definition id to its meta type. While a definition is being computed, its entry holds
   * an `UnderConstructionMarker`, and `getOrPut` replaces the marker with the finished type.
   */
  private val referencedTypeRegistry = HashMap<String, YamlMetaType>()
  /**
   * Caches supplier instances by class name. A failed creation is not stored, because the `return
   * null` inside `getOrPut` leaves the function before anything is put.
   */
  private val metatypeSuppliers = HashMap<String, Field.MetaTypeSupplier>()

  /**
   * All resource identities listed by one definition share the same meta type instance, each
   * wrapped in its own required `RootField`. Deprecation here comes only from the documentation
   * text.
   */
  fun build(): Map<ResourceIdentity, Field> {
    val modelResult = HashMap<ResourceIdentity, Field>()
    modelData.mergedDefinitions.filter { (_, definitionInfo) -> definitionInfo.definition.isResourceDefinition }.forEach { (definitionId, definitionInfo) ->
      val versionMetatype = resolveYamlMetaType(definitionId, definitionInfo.specInfo)
      val description = documentationModel.getDescription(versionMetatype)
      val isDeprecated = description?.let { analyzeDescriptionForDeprecation(it) } ?: false
      if (versionMetatype !is KubernetesModelDefinition) {
        //should never happen
        log.error("schema object $definitionId wasn't processed as resource definition though it has appropriate properties")
      }
      (versionMetatype as KubernetesModelDefinition).applicableResources.forEach { resourceId ->
        val apiObjectField = RootField(versionMetatype).setRequired()
        // A resource identity missing from `editableResources` gets a root field that is not
        // editable.
        if (!(modelData.editableResources.contains(resourceId))) {
          apiObjectField.setNonEditable()
        }
        if (isDeprecated) {
          apiObjectField.setDeprecated()
        }
        modelResult[resourceId] = apiObjectField
      }
    }
    return modelResult
  }

  /**
   * The marker is stored before computing, so a recursive lookup of the same id returns the marker
   * instead of recursing forever. An unknown id is reported and cached as `UnresolvedDefinition`,
   * so the error is raised only once per id. The `specInfo` argument is used only on that
   * unresolved path; a found definition uses its own spec info.
   */
  private fun resolveYamlMetaType(typeId: String, specInfo: SchemaSpecInfo): YamlMetaType {
    return referencedTypeRegistry.getOrPut(typeId) {
      val definitionInfo = definitions[typeId]
      if (definitionInfo != null) {
        referencedTypeRegistry[typeId] = UnderConstructionMarker(typeId)
        computeYamlMetaType(definitionInfo.definition, typeId, definitionInfo.specInfo)
      }
      else {
        errorHandler?.handleUnresolvedDefinition(typeId, specInfo)
        UnresolvedDefinition(typeId, specInfo)
      }
    }
  }

  /**
   * The order of checks matters. A custom class name wins over `ref`, and `ref` wins over `type`.
   * For example, a ref of `#/definitions/io.k8s.api.core.v1.Pod` resolves through the id
   * `io.k8s.api.core.v1.Pod`.
   */
  private fun computeYamlMetaType(definition: SchemaObject, typeName: String, specInfo: SchemaSpecInfo): YamlMetaType {
    val declaredMetaType = toCustomIntellijMetaType(definition, typeName, specInfo)
    if (declaredMetaType != null) {
      // A custom type that is a `GenericKubernetesModelDefinition` also gets features from the
      // schema. Features the class already declares are kept.
      if (declaredMetaType is GenericKubernetesModelDefinition) {
        populateCustomMetaType(declaredMetaType, typeName, definition, specInfo)
      }
      return declaredMetaType
    }
    val ref = definition.ref
    if (ref != null) {
      val definitionKey = getDefinitionKey(ref)
      if (definitionKey == null) {
        errorHandler?.handleGenericError(typeName, specInfo, "Unrecognized reference format: $ref")
        return UnresolvedDefinition(typeName, specInfo)
      }
      return resolveYamlMetaType(definitionKey, specInfo)
    }
    if (definition.type == FieldType.ARRAY) {
      val arrayItemsDefinition: SchemaObject? = definition.items
      // The item type is named `<typeName>:items`. An array without an `items` schema accepts
      // anything.
      return YamlArrayType(if (arrayItemsDefinition != null) (computeYamlMetaType(arrayItemsDefinition, "$typeName:items", specInfo)) else YamlAnything.getInstance())
    }
    val constituents = constructConstituentTypes(definition, typeName, specInfo)
    // A schema with no enum, no recognised type and nothing object-like yields no constituents and
    // so accepts any value.
    if (constituents.isEmpty()) {
      return YamlAnything.getInstance()
    }
    return makeCompoundModelDefinitionIfNeeded(typeName, specInfo, constituents)
  }

  private fun toCustomMetaType(typeName: String, definition: SchemaObject, specInfo: SchemaSpecInfo): GenericKubernetesModelDefinition {
    // A resource definition is built only when the definition also lists group/version/kinds.
    // Either the spec is a CRD or the properties include both `apiVersion` and `kind`. Everything
    // else becomes a generic object.
    if (specInfo.isCrd || definition.properties.keys.containsAll(listOf("apiVersion", "kind"))) {
      if (definition.groupVersionKinds.isNotEmpty()) {
        val resourceType = KubernetesResourceDefinition(typeName, specInfo)
        populateCustomMetaType(resourceType, typeName, definition, specInfo)
        return resourceType
      }
    }
    val objectType = GenericKubernetesModelDefinition(typeName, specInfo)
    populateCustomMetaType(objectType, typeName, definition, specInfo)
    return objectType
  }

  /**
   * May run on a type that already has features. Flags are applied only to features added here,
   * but descriptions are stored for every property.
   */
  private fun populateCustomMetaType(objectType: GenericKubernetesModelDefinition, typeName: String, definition: SchemaObject, specInfo: SchemaSpecInfo) {
    val description = definition.description
    if (description != null) {
      documentationModel.storeDescription(description, objectType)
    }
    if (specInfo.isCrd && definition.groupVersionKinds.isNotEmpty()) {
      // CRD resource types get a `metadata` feature typed by the `ObjectMeta` definition. A
      // `metadata` property declared in the schema then finds this feature already present and
      // does not replace it.
      objectType.addFeature(METADATA_KEY, resolveYamlMetaType(OBJECT_META_TYPE_NAME, specInfo))
    }
    for (entry in definition.properties.entries) {
      var feature = objectType.findFeatureByName(entry.key)
      // Properties whose schema is null are skipped entirely.
      val propertySchemaObject = entry.value ?: continue
      if (feature == null) {
        val metatypeSupplierName = propertySchemaObject.metatypeSupplierName
        if (metatypeSupplierName != null) {
          // If the supplier class cannot be created, the property is dropped and no description is
          // stored for it.
          feature = objectType.addFeature(entry.key, getCustomMetatypeSupplier(metatypeSupplierName, typeName, specInfo) ?: continue)
          if (propertySchemaObject.type === FieldType.ARRAY) {
            feature.withMultiplicityMany()
          }
        }
        else {
          val variants = propertySchemaObject.variants
          if (variants?.isEmpty() == false) {
            // Each variant is computed under the name `<typeName>:<property>` and paired with its
            // discriminant properties, or an empty list when it has none.
            val variantsWithDiscriminants = variants.map { variant -> Pair(computeYamlMetaType(variant, typeName + ":" + entry.key, specInfo), variant.discriminantProperties ?: emptyList()) }
            feature = objectType.addFeature(entry.key, VariantsMetatypeSupplier(typeName, variantsWithDiscriminants))
            if (propertySchemaObject.type === FieldType.ARRAY) {
              feature.withMultiplicityMany()
            }
          }
          else {
            val type = if (isLabelContainer(definition, entry.key, propertySchemaObject)) {
              KubernetesLabelContainer
            }
            else {
              computeYamlMetaType(propertySchemaObject, typeName + ":" + entry.key, specInfo)
            }
            // A marker means the referenced definition is still being built higher up the call
            // stack. The supplier looks it up again when first used, after `getOrPut` has stored
            // the real type, and throws if only the marker or nothing is found.
            feature = if (type !is UnderConstructionMarker) {
              objectType.addFeature(entry.key, type)
            }
            else {
              // the referenced type is still being built, so it is looked up lazily
              objectType.addFeature(entry.key, MetaTypeSupplier { referencedTypeRegistry[type.typeId]?.takeIf { it !is UnderConstructionMarker } ?: throw IllegalStateException("Invalid late resolution metatype for id: ${type.typeId}") })
            }
          }
        }
        // Only properties listed in the schema's `required` become required features.
        if (definition.required.contains(entry.key)) {
          feature.setRequired()
        }
        if (isNonEditable(entry.key, propertySchemaObject)) {
          // Non-editable features also accept an empty value.
          feature.setNonEditable()
          feature.withEmptyValueAllowed(true)
        }
        if (isDeprecated(propertySchemaObject)) {
          feature.setDeprecated()
        }
      }
      val description1 = propertySchemaObject.description
      if (description1 != null) {
        documentationModel.storeDescription(description1, objectType, feature)
      }
    }
    // A schema-valued `additionalProperties` types the values of any extra key. Otherwise,
    // free-form keys are allowed when `additionalProperties` is a Boolean (true or false alike),
    // when no properties are declared, or when the spec preserves unknown fields. They are never
    // added twice.
    when (val additionalProperties = definition.getAdditionalPropertiesObject()) {
      is SchemaObject -> {
        //provides validation rules for values of any possible keys
        objectType.addAnyNameFeature(computeYamlMetaType(additionalProperties, typeName + ":additionalProperties", specInfo), false)
      }
      else -> {
        //unknown fields can be specified by user without validation
        if ((additionalProperties is Boolean || definition.properties.isEmpty() || specInfo.preserveUnknownFields) && !objectType.hasAnyNameFeature()) {
          objectType.addUnstructuredAnyNameFeature()
        }
      }
    }
    // Non-resource schemas have no group/version/kinds, so they add an empty list.
    objectType.addApplicableResources(definition.groupVersionKinds.map { ResourceIdentity.create(it) })
  }

  /**
   * One constituent is returned unchanged. Several are combined: a string type with `maxLength`
   * gives a strict string type plus a max-length validator inside one compound definition.
   */
  private fun makeCompoundModelDefinitionIfNeeded(typeName: String, specInfo: SchemaSpecInfo, constituents: List<YamlMetaType>): YamlMetaType {
    assert(constituents.isNotEmpty())
    if (constituents.size == 1) {
      return constituents.first()
    }
    return KubernetesCompoundModelDefinition(typeName, specInfo, constituents)
  }

  private fun toCustomIntellijMetaType(definition: SchemaObject, typeName: String, specInfo: SchemaSpecInfo): YamlMetaType? {
    // `metatypeName` is treated as a fully qualified class name. It needs a public `(String,
    // SchemaSpecInfo)` constructor and is called with this type's name and spec info.
    val metatypeName = definition.metatypeName ?: return null
    val metatypeClassName: String = metatypeName
    return createViaReflection(typeName, specInfo, metatypeClassName, YamlMetaType::class.java, arrayOf(String::class.java, SchemaSpecInfo::class.java), arrayOf(typeName, specInfo))
  }

  /**
   * Unlike suppliers that were created, a missing or unusable class is retried and reported again
   * on every property that names it.
   */
  private fun getCustomMetatypeSupplier(metatypeSupplierName: String, typeName: String, specInfo: SchemaSpecInfo): MetaTypeSupplier? {
    return metatypeSuppliers.getOrPut(metatypeSupplierName) {
      createViaReflection(typeName, specInfo, metatypeSupplierName, MetaTypeSupplier::class.java, emptyArray(), emptyArray()) ?: return null
    }
  }


  /**
   * Checks assignability before looking up the constructor. Missing classes and constructors are
   * reported and give null. Other exceptions thrown by reflection or the constructor propagate to
   * the caller.
   */
  private fun <T> createViaReflection(metatypeName: String, specInfo: SchemaSpecInfo, className: String, resultClass: Class<T>, constructorTypes: Array<Class<*>>, constructorArgs: Array<Any>): T? {
    return try {
      val clazz = Class.forName(className)
      if (resultClass.isAssignableFrom(clazz)) {
        val constructor = clazz.getConstructor(*constructorTypes)
        @Suppress("UNCHECKED_CAST")
        constructor.newInstance(*constructorArgs) as T
      }
      else {
        errorHandler?.handleGenericError(metatypeName, specInfo, "class: $className must implement ${resultClass.name}")
        null
      }
    }
    catch (e: ClassNotFoundException) {
      errorHandler?.handleGenericError(metatypeName, specInfo, "couldn't find processing class: $className")
      null
    }
    catch (e: NoSuchMethodException) {
      errorHandler?.handleGenericError(metatypeName, specInfo, "class: $className doesn't provide suitable constructor")
      null
    }
  }

  private fun isLabelContainer(thisType: SchemaObject, propertyName: String, propertyType: SchemaObject): Boolean {
    // For example, `labels` with no properties and `additionalProperties: {type: string}` counts
    // as a label container. A `labels` map of integers does not.
    if (labelContainerNames.contains(propertyName) && propertyType.properties.isEmpty()) {
      val it = propertyType.getAdditionalPropertiesObject()
      if (it is SchemaObject) {
        //means map from string to string
        if (it.type === FieldType.STRING) {
          return true
        }
      }
    }
    return false
  }

  private fun isNonEditable(key: String, value: SchemaObject): Boolean {
    // A property is read-only when it is named `status`, is flagged `readOnly`, or its description
    // contains the system-populated sentence.
    return key == "status" || value.readOnly == true || value.description?.contains("Populated by the system. Read-only.") == true
  }

  private fun isDeprecated(def: SchemaObject): Boolean {
    //field is marked deprecated directly
    if (def.deprecated == true) {
      return true
    }
    //contains marker in description and doesn't have enumerated deprecated values,
    //latter case will be handled separately by using metadata marker on enum literal
    val description = def.description ?: return false
    // A null `deprecatedValues` counts the same as an empty one.
    val hasNoDeprecatedEnumValues = def.deprecatedValues?.isEmpty() ?: true
    return analyzeDescriptionForDeprecation(description) && hasNoDeprecatedEnumValues
  }

  private fun analyzeDescriptionForDeprecation(description: String): Boolean {
    // Matches `Deprecated` or `DEPRECATED` at the start or after a non-word character, and only
    // when another non-word character follows. "Deprecated: use spec.x" matches, while a trailing
    // "Deprecated" at the very end or lowercase "deprecated" does not.
    return deprecationRegex.containsMatchIn(description)
  }

  private fun constructConstituentTypes(def: SchemaObject, typeName: String, specInfo: SchemaSpecInfo): List<YamlMetaType> {
    // An untyped schema counts as an object once it declares properties or sets
    // `additionalProperties`.
    val isObjectDefinition = def.type == FieldType.OBJECT || (def.type == null && (def.properties.isNotEmpty() || def.isAdditionalPropertiesSet))

    val typeConstituent: YamlMetaType? = def.enum?.let {
      val deprecatedValues = def.deprecatedValues
      // This `return` exits `constructConstituentTypes` itself, so an enum yields only the enum
      // type and skips all scalar validators.
      return listOf(YamlEnumType("<enum>", "enum")
                      .withLiterals(*it.toTypedArray())
                      .withDeprecatedLiterals(*(deprecatedValues?.toTypedArray() ?: emptyArray())))
    } ?: (when (def.type) {
      FieldType.INTEGER -> {
        YamlIntegerType.getInstance(false)
      }
      FieldType.NUMBER -> {
        YamlNumberType.getInstance(false)
      }
      // Dates and unknown types are validated as strict strings.
      FieldType.STRING, FieldType.DATE, FieldType.UNKNOWN -> {
        YamlStrictStringType.getInstance()
      }
      FieldType.BOOLEAN -> {
        YamlBooleanType.getSharedInstance()
      }
      else -> {
        // A schema with no recognised type and nothing object-like produces no type constituent.
        // Any validators may still apply.
        if (isObjectDefinition) {
          toCustomMetaType(typeName, def, specInfo)
        }
        else {
          null
        }
      }
    })

    // Validators are attached only to non-object schemas, so object schemas rely on their features
    // instead.
    val scalarTypeValidators = if (!isObjectDefinition) {
      listOfNotNull(
        if (def.required.isNotEmpty()) OpenApiSchemaRequiredValidator(def.required.toSet()) else null,
        def.maximum?.let { OpenApiSchemaMaximumValidator(it, def.exclusiveMaximum == true) },
        def.minimum?.let { OpenApiSchemaMinimumValidator(it, def.exclusiveMinimum == true) },
        def.maxLength?.let { OpenApiSchemaMaxLengthValidator(it) },
        def.minLength?.let { OpenApiSchemaMinLengthValidator(it) },
        def.pattern?.let { OpenApiSchemaPatternValidator(it) },
      )
    }
    else {
      emptyList()
    }

    // The type comes first and the validators follow, and this order is kept in a compound
    // definition.
    return listOfNotNull(typeConstituent) + scalarTypeValidators
  }

  private fun getDefinitionKey(ref: String): String? {
    // A reference with any other prefix yields null, and the caller reports it as unrecognised.
    return if (ref.startsWith(REF_PREFIX)) ref.substring(REF_PREFIX.length) else null
  }

  companion object {
    private val log = Logger.getInstance(KubernetesYamlModelBuilder::class.java)
    private val deprecationRegex = Regex("""(^|\W)D(EPRECATED|eprecated)\W""")

    //property names whose string-to-string maps are treated as label containers
    private val labelContainerNames = setOf("selector", "labels", "matchLabels")
    /**
     * The definition id resolved for the `metadata` feature added to CRD resource types.
     */
    private const val OBJECT_META_TYPE_NAME = "io.k8s.apimachinery.pkg.apis.meta.v1.ObjectMeta"
    private const val REF_PREFIX = "#/definitions/"
    private const val METADATA_KEY = "metadata"
  }

}
