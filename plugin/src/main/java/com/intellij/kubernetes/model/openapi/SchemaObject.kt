/*
 * Models one JSON schema node as bound by Jackson, nesting further nodes through allOf, oneOf,
 * anyOf, not, items, properties and additionalProperties. Most fields can only be set by binding,
 * while description, enum, type, oneOf and the x-intellij extensions stay publicly writable.
 * Collection views create their backing list or map on first read, so callers get an empty
 * container instead of null. associateWith lets later code add GroupVersionKind tags beyond those
 * read from the x-kubernetes-group-version-kind key.
 */
package com.intellij.kubernetes.model.openapi

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.util.SmartList

@JsonIgnoreProperties(ignoreUnknown = true)
class SchemaObject {
  /**
   * The dollar sign is escaped so Kotlin does not read a string template, and the JSON key is the
   * literal $ref.
   */
  @JsonProperty("\$ref")
  var ref: String? = null
    private set

  @JsonProperty
  var title: String? = null
    private set

  @JsonProperty
  var multipleOf: Float? = null
    private set

  @JsonProperty
  var maximum: Float? = null
    private set

  @JsonProperty
  var minimum: Float? = null
    private set

  @JsonProperty
  var exclusiveMaximum: Boolean? = null
    private set

  @JsonProperty
  var exclusiveMinimum: Boolean? = null
    private set

  @JsonProperty
  var maxLength: Int? = null
    private set

  @JsonProperty
  var minLength: Int? = null
    private set

  @JsonProperty
  var pattern: String? = null
    private set

  @JsonProperty
  var maxItems: Int? = null
    private set

  @JsonProperty
  var minItems: Int? = null
    private set

  @JsonProperty
  var maxProperties: Int? = null
    private set

  @JsonProperty
  var minProperties: Int? = null
    private set

  /**
   * Holds the raw bound list, which is null when the key is absent; callers read it through
   * required.
   */
  @JsonProperty("required")
  private var requiredValues: MutableList<String>? = null

  @JsonProperty("enum")
  var `enum`: List<String>? = null

  @JsonProperty
  var type: FieldType? = null

  @JsonProperty
  var allOf: List<SchemaObject>? = null
    private set

  @JsonProperty("oneOf")
  var oneOf: List<SchemaObject>? = null

  @JsonProperty
  var anyOf: List<SchemaObject>? = null
    private set

  @JsonProperty
  var not: SchemaObject? = null
    private set

  @JsonProperty
  var items: SchemaObject? = null
    private set

  @JsonProperty("properties")
  private var propertyMap: MutableMap<String, SchemaObject>? = null

  // Either a boolean or a nested schema map
  @JsonProperty("additionalProperties")
  private var additionalProperties: Any? = null

  @JsonProperty
  var description: String? = null

  @JsonProperty
  var format: String? = null
    private set

  @JsonProperty
  var default: Any? = null
    private set

  @JsonProperty
  var nullable: Boolean? = null
    private set

  @JsonProperty
  var deprecated: Boolean? = null
    private set

  @JsonProperty
  var externalDocs: ExternalDocumentation? = null
    private set

  @JsonProperty("x-intellij-html-description")
  var htmlDescription: String? = null

  @JsonProperty("x-kubernetes-group-version-kind")
  private var groupVersionKindSet: MutableSet<GroupVersionKind>? = null

  @JsonProperty("x-intellij-metatype")
  var metatypeName: String? = null

  @JsonProperty("x-intellij-readonly")
  var readOnly: Boolean? = null

  @JsonProperty("x-intellij-otherTypeIds")
  var otherTypeIds: List<String>? = null

  @JsonProperty("x-intellij-deprecatedValues")
  var deprecatedValues: List<String>? = null

  /**
   * Replaces a null list with an empty SmartList and stores it, so later reads return that same
   * instance; the type exposes it as a read-only List.
   */
  @get:JsonIgnore
  val required: List<String>
    get() {
      if (requiredValues == null) {
        requiredValues = SmartList()
      }
      return requiredValues!!
    }

  /**
   * Creates and keeps an empty HashMap when nothing was bound, so entries callers add stay in the
   * schema and are seen by later reads such as isResourceDefinition.
   */
  @get:JsonIgnore
  val properties: MutableMap<String, SchemaObject>
    get() {
      if (propertyMap == null) {
        propertyMap = HashMap()
      }
      return propertyMap!!
    }

  /**
   * True for either form of the value, so a bound false also counts as set.
   */
  @get:JsonIgnore
  val isAdditionalPropertiesSet: Boolean
    get() = additionalProperties != null

  @JsonIgnore
  fun setBooleanAdditionalProperties(additionalProperties: Boolean) {
    this.additionalProperties = additionalProperties
  }

  /**
   * Only a map value yields a schema, converted into a new SchemaObject on every read, so edits to
   * the result are not kept; a boolean or missing value gives null.
   */
  @get:JsonIgnore
  val additionalPropertiesObject: SchemaObject?
    get() = if (additionalProperties is Map<*, *>) ObjectMapper()
      .convertValue(additionalProperties, SchemaObject::class.java) else null

  @get:JsonIgnore
  val groupVersionKinds: Set<GroupVersionKind>
    get() = groupVersionKindSet ?: emptySet()

  /**
   * Adds to the set bound from JSON, or to a new HashSet when none was bound.
   */
  @JsonIgnore
  fun associateWith(gvk: GroupVersionKind) {
    if (groupVersionKindSet == null) {
      groupVersionKindSet = HashSet()
    }
    groupVersionKindSet!!.add(gvk)
  }

  /**
   * Reads through the properties getter, so a schema without properties is left holding an empty
   * map; it counts as a resource only when both apiVersion and kind are present.
   */
  @JsonIgnore
  fun isResourceDefinition(): Boolean {
    return (properties.containsKey("apiVersion")
            && properties.containsKey("kind"))
  }
}
