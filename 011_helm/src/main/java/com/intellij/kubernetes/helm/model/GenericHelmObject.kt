package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.psi.PsiElement

/** Represents an object that cannot or should not be linked to a file in the file system.
 *  Derives all its information from the YAML schema that defines the object.
 */
class GenericHelmObject(private val schema: Definition): GoTemplateObject {
    /**
     * Children are built fresh from the schema on each call, so two lookups of the same name give
     * separate objects.
     */
    override fun findChildObject(name: String): GoTemplateObject? = schema.definitions?.get(name)?.let { GenericHelmObject(it) }

    /**
     * A schema with no sub-definitions yields an empty name set rather than null.
     */
    override val names: Set<String> = schema.definitions?.keys ?: setOf()

    override val name: String = schema.name

    override val isFunction: Boolean = schema.isFunction

    override val isDeprecated: Boolean = schema.deprecated

    override val isOverridable: Boolean = schema.overridable

    override val isRequired: Boolean = schema.required

    /**
     * With no element to point to, findUsages on this object always returns an empty list.
     */
    override val definingElement: PsiElement? = null // no way of pointing to an element

    override val isRenameable: Boolean = false

    override val description: String? = schema.description
}
