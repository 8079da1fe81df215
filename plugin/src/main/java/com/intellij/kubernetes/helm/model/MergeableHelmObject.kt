/*
 * Combines a primary HelmObject with a merged-in one so that lookups see both. Description, flags
 * and name come from the delegate only, while names are the union of both sides. Element
 * collections come from the delegate unless they are empty. findChildObject recurses and wraps
 * matching children from both sides in a new MergeableHelmObject, so merging continues down the
 * tree.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.psi.PsiElement

internal class MergeableHelmObject(private val delegate: HelmObject, private val mergedInObject: HelmObject) : HelmObject {
  override val description: String?
    get() = delegate.description

  override fun isDeprecated(): Boolean = delegate.isDeprecated()

  override fun isFunction(): Boolean = delegate.isFunction()

  override fun isOverridable(): Boolean = delegate.isOverridable()

  override fun isRenameable(): Boolean = delegate.isRenameable()

  override fun isRequired(): Boolean = delegate.isRequired()

  override val mustHaveValueDefinition: Boolean
    get() = delegate.mustHaveValueDefinition
  override val name: String
    get() = delegate.name

  override fun findChildObject(name: String): HelmObject? {
    val directChild = delegate.findChildObject(name)
    // If the merged-in side has no such child, the delegate's result, possibly null, is returned
    // unwrapped; if only the merged-in side has it, that child is returned alone.
    val mergedInChild = mergedInObject.findChildObject(name) ?: return directChild
    return if (directChild != null) MergeableHelmObject(directChild, mergedInChild)
    else mergedInChild
  }

  override val names: Set<String>
    get() = delegate.names + mergedInObject.names

  /**
   * The fallback is all-or-nothing: a non-empty delegate collection hides the merged-in elements
   * entirely rather than adding to them.
   */
  override val definitionElements: Collection<PsiElement>
    get() = delegate.definitionElements.takeIf(Collection<PsiElement>::isNotEmpty) ?: mergedInObject.definitionElements

  override val declarationElements: Collection<PsiElement>
    get() = delegate.declarationElements.takeIf(Collection<PsiElement>::isNotEmpty) ?: mergedInObject.declarationElements

  override val secondaryElements: Collection<PsiElement>
    get() = delegate.secondaryElements.takeIf(Collection<PsiElement>::isNotEmpty) ?: mergedInObject.secondaryElements
}
