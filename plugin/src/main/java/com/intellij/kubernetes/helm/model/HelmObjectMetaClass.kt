/*
 * Turns a Definition tree into a YAML meta class. Each child definition becomes a Field that
 * carries over its required, deprecated and sequence flags, and getType picks the field's value
 * type, recursing into a nested HelmObjectMetaClass for child objects. When anyNames is set, an
 * extra any-name string field accepts keys that are not listed. getDescription reads descriptions
 * back from the same Definition, for the class itself or for one named field.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.model.spec.Definition
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlBooleanType
import org.jetbrains.yaml.meta.model.YamlIntegerType
import org.jetbrains.yaml.meta.model.YamlMetaClass
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlStringType

open class HelmObjectMetaClass(
  typeName: String,
  private val def: Definition
) : YamlMetaClass(typeName) {

  fun getDescription(fieldName: String?): String? {
    return if (fieldName == null) {
      def.description
    } else {
      def.definitions?.get(fieldName)?.description
    }
  }

  init {
    def.definitions?.forEach { (fieldName, definition) ->
      val feature = getType(fieldName, definition)
      val field = Field(fieldName, feature)
      if (definition.required) {
        field.setRequired()
      }
      if (definition.deprecated) {
        field.setDeprecated()
      }
      if (definition.isSequence) {
        field.withMultiplicityMany()
      }
      addFeature(field)
    }

    if (def.anyNames) {
      val other = Field("<any-name>", YamlStringType.getInstance())
      addFeature(other).withAnyName()
    }
  }

  private fun getType(fieldName: String, definition: Definition): YamlMetaType {
    val metatype = definition.metatype
    return if (metatype != null) {
      // Custom meta types are instantiated reflectively through a (Definition) constructor
      val constructor = Class.forName(metatype).getConstructor(Definition::class.java)
      constructor.newInstance(definition) as YamlMetaType
    }
    else if (definition.type != null) {
      // Only these three names map to typed scalars; any other type string, such as "number",
      // becomes a string.
      when (definition.type) {
        "integer" -> YamlIntegerType.getInstance(false)
        "string" -> YamlStringType.getInstance()
        "boolean" -> YamlBooleanType.getSharedInstance()
        else -> YamlStringType.getInstance()
      }
    }
    else if (definition.definitions != null && definition.definitions.isNotEmpty() || definition.anyNames) {
      // Nested type names join with dots, so field "maintainers" under "Chart" gives
      // "Chart.maintainers".
      HelmObjectMetaClass("$typeName.$fieldName", definition)
    }
    else {
      YamlStringType.getInstance()
    }
  }
}
