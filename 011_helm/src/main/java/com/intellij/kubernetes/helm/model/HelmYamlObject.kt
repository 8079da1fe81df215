/*
 * Presents a YAML PSI element, together with an optional schema Definition, as a GoTemplateObject,
 * so template field chains can be resolved against both the YAML tree and the schema. The YAML
 * mapping is worked out once from the element. The visible names join the schema's definition keys
 * with the mapping's own keys, but the mapping's keys count only when the schema allows arbitrary
 * names or no schema is given. findChildObject steps one level down and returns a new
 * HelmYamlObject that keeps the same naming and renameability flags. The pseudo-name "<iter>"
 * steps into a collection item.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence

open class HelmYamlObject(override val name: String,
                     private val element: PsiElement?,
                     private val namesStartWithUpperCase: Boolean, // true  - Names should conform to Go conventions; false - vice versa
                     private val schema: Definition?,
                     private val isRenameableByDefault: Boolean) : GoTemplateObject {

    /**
     * A key-value gives its value and a document gives its top-level value; anything that is not a
     * mapping yields null, so no YAML keys or YAML children are found.
     */
    protected val mapping: YAMLMapping? = when (element) {
        is YAMLMapping -> element
        is YAMLKeyValue -> element.value as? YAMLMapping
        is YAMLDocument -> element.topLevelValue as? YAMLMapping
        else -> null
    }

    /**
     * A sequence schema exposes no named definitions here; its items are reached through "<iter>".
     */
    private val schemaNames = schema?.takeIf { !it.isSequence() }?.definitions?.keys ?: setOf<String>()
    private val anyNames = schema == null || schema.anyNames

    /**
     * YAML keys become names only when arbitrary names are allowed, which includes having no
     * schema.
     */
    private val userDefinedNames = if (anyNames && mapping != null) {
        mapping.keyValues.map { getEffectiveKeyText(it) }.toSet()
    } else {
        setOf()
    }

    override val isFunction = schema != null && schema.isFunction()
    override val isRequired = schema != null && schema.required
    override val isDeprecated = schema != null && schema.deprecated
    override val isOverridable = schema != null && schema.overridable
    override val isRenameable = schema?.renameable ?: isRenameableByDefault

    /**
     * With Go conventions, a key "image" is offered as "Image".
     */
    override val names: Set<String> by lazy {
        if (namesStartWithUpperCase)
            (schemaNames + userDefinedNames).map { it.capitalize() }.toSet()
        else
            schemaNames + userDefinedNames
    }

    override val definingElement: PsiElement? = element
    override val description: String? = schema?.description

    override fun findChildObject(name: String): GoTemplateObject? {
        if (name == "<iter>") {
            // The item schema is a copy of this sequence schema with required cleared; a mapping
            // yields its first key-value and a key-value holding a sequence yields the first
            // item's value. If neither exists, lookup falls through to an ordinary key named
            // "<iter>".
            val collectionItemSchema = if (schema?.isSequence() == true) schema.copy(
                    required = false
            ) else null
            val collectionItemElement = if (mapping != null)
                mapping.keyValues.firstOrNull()
            else if (element is YAMLKeyValue)
                (element.value as? YAMLSequence)?.items?.firstOrNull()?.value
            else
                null
            if (collectionItemSchema != null || collectionItemElement != null)
                return HelmYamlObject("<iter>", collectionItemElement, namesStartWithUpperCase, collectionItemSchema, isRenameableByDefault)
        }

        val childSchema = if (schema != null && !schema.isSequence())
            // Schema keys are matched with the first letter lowercased, so "Image" finds the
            // "image" definition.
            schema.definitions?.get(name.decapitalize())
        else
            null
        // An unknown name is rejected here only when the schema forbids arbitrary names.
        if (childSchema == null && !anyNames) return null

        val childKeyVal = mapping?.getKeyValueByKeyIgnoreSpaces(name, true)
        if (childSchema == null && childKeyVal == null) return null
        // The YAML key text is preferred; the non-null assertion holds because the previous check
        // guarantees a schema when no key-value was found.
        val objectName = childKeyVal?.let { getEffectiveKeyText(it) } ?: childSchema!!.name

        return HelmYamlObject(objectName, childKeyVal, namesStartWithUpperCase, childSchema, isRenameableByDefault)
    }
}
