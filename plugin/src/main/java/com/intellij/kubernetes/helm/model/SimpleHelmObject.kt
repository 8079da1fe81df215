package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * An object with a name and no children or elements of its own; subclasses add what they have.
 */
open class SimpleHelmObject(override val name: String) : HelmObject {
  override val names: Set<String> get() = emptySet()

  override val description: String? get() = null

  override fun findChildObject(name: String): HelmObject? = null
}

/**
 * An object whose children are given when it is made.
 */
open class SimpleHelmObjectWithChildren(name: String, private val children: List<HelmObject>) : SimpleHelmObject(name) {
  override val names: Set<String> get() = children.map { it.name }.toSet()

  override fun findChildObject(name: String): HelmObject? = children.firstOrNull { it.name == name }
}

/**
 * An object described by a spec definition alone, such as a template function.
 */
class SchemaBasedObject(private val definition: Definition) : SimpleHelmObject(definition.name) {
  override val names: Set<String> get() = definition.definitions?.keys ?: emptySet()

  override val description: String? get() = definition.description

  override fun isFunction(): Boolean = definition.isFunction

  override fun isDeprecated(): Boolean = definition.deprecated

  override fun findChildObject(name: String): HelmObject? = definition.definitions?.get(name)?.let { SchemaBasedObject(it) }
}

/**
 * An object defined by a scalar of some file (a werf image name): renaming the object edits it.
 */
class PsiRenameableObject(position: PathInChart, private val scalar: YAMLScalar) : SimpleSearchableObject(position) {
  override val definitionElements: Collection<PsiElement> get() = listOf(scalar)

  override val declarationElements: Collection<PsiElement> get() = emptyList()

  override fun isRenameable(): Boolean = true
}
