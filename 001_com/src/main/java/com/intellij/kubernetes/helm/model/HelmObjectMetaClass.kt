/*
 * Turns a Definition tree into a YAML meta class by adding one field per child definition, typed
 * by getType and marked required, deprecated or many-valued from the definition's flags. Children
 * that have nested definitions, or that accept arbitrary keys, become new HelmObjectMetaClass
 * instances named with a dotted path, so the tree is built recursively as the constructor runs. A
 * definition with anyNames also gets a catch-all string field.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.model.spec.Definition
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlBooleanType
import org.jetbrains.yaml.meta.model.YamlIntegerType
import org.jetbrains.yaml.meta.model.YamlMetaClass
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlStringType

open class HelmObjectMetaClass(typeName: String, def: Definition) : YamlMetaClass(typeName) {

    /**
     * Precedence is explicit metatype class, then scalar type, then nested definitions, then a
     * plain string leaf, else an open object. The metatype class needs a constructor taking one
     * Definition. For example, a field "maintainers" with child definitions under type "Chart"
     * becomes a class named "Chart.maintainers".
     */
    private fun getType(fieldName: String, definition: Definition): YamlMetaType {
        return when {
            definition.metatype != null -> {
                Class.forName(definition.metatype)
                    .getConstructor(Definition::class.java)
                    .newInstance(definition)
                    as YamlMetaType
            }
            definition.type != null -> {
                when (definition.type) {
                    "boolean" -> YamlBooleanType.getSharedInstance()
                    "integer" -> YamlIntegerType.getInstance(false)
                    else -> YamlStringType()
                }
            }
            (definition.definitions?.isNotEmpty() == true) -> HelmObjectMetaClass("$typeName.$fieldName", definition)
            // A definition with no children that does not allow arbitrary names is treated as a
            // string value.
            !definition.anyNames -> YamlStringType()
            else -> HelmObjectMetaClass("$typeName.$fieldName", definition)
        }
    }

    init {
        // A null definitions map adds no named fields.
        def.definitions?.forEach { entry ->
            val fieldName = entry.key
            val definition = entry.value
            val field = Field(fieldName, getType(fieldName, definition))
            if (definition.required) field.setRequired()
            if (definition.deprecated) field.setDeprecated()
            if (definition.isSequence) field.withMultiplicityMany()
            addFeature(field)
        }

        // Keys not listed above are then accepted, with string values.
        if (def.anyNames) addFeature(Field("<any-name>", YamlStringType())).withAnyName()
    }
}
