package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.model.spec.Definition

/**
 * An object that Helm itself gives the templates (`.Release`, `.Capabilities`, ...), described by
 * its spec definition alone; it is declared by a POM target at its path.
 */
class PredefinedHelmDataObject(name: String, position: PathInChart, private val schema: Definition) : SimpleSearchableObject(position) {
  private val childNames: Set<String> =
    schema.definitions?.keys?.map { if (schema.referencedWithCapitalization) it.replaceFirstChar(Char::uppercaseChar) else it }?.toSet()
    ?: emptySet()

  override val name: String = name

  override val names: Set<String> get() = childNames

  override val description: String? get() = schema.description

  override fun isFunction(): Boolean = schema.isFunction

  override fun isDeprecated(): Boolean = schema.deprecated

  override fun isRenameable(): Boolean = false

  override fun findChildObject(name: String): HelmObject? {
    val definitions = schema.definitions ?: return null
    val childSchema = definitions[name] ?: definitions[name.replaceFirstChar(Char::lowercaseChar)]?.takeIf { schema.referencedWithCapitalization }
                      ?: return null
    return PredefinedHelmDataObject(name, position.append(name), childSchema)
  }
}
