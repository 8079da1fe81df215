package com.intellij.kubernetes.helm.model

import com.intellij.psi.PsiElement

/**
 * A [HelmObject] located at `position` that mimics the behavior of another [HelmObject] ([leaf]):
 * its properties, names and children are taken from [leaf], while its elements and name come
 * from [SimpleSearchableObject].
 */
class MimicLeafObject(position: PathInChart, private val leaf: HelmObject) : SimpleSearchableObject(position), HelmObject {
    override val description: String? get() = leaf.description
    /**
     * Element lookups stay with this object's own position rather than the leaf's, so navigation
     * targets where the mimic sits.
     */
    override val definitionElements: Collection<PsiElement> get() = super<SimpleSearchableObject>.definitionElements
    override val declarationElements: Collection<PsiElement> get() = super<SimpleSearchableObject>.declarationElements
    override val secondaryElements: Collection<PsiElement> get() = super<SimpleSearchableObject>.secondaryElements
    override fun isDeprecated(): Boolean = leaf.isDeprecated()
    override fun isFunction(): Boolean = leaf.isFunction()
    override fun isOverridable(): Boolean = leaf.isOverridable()
    override fun isRenameable(): Boolean = leaf.isRenameable()
    override fun isRequired(): Boolean = leaf.isRequired()
    override val mustHaveValueDefinition: Boolean get() = leaf.mustHaveValueDefinition
    /**
     * The name comes from this object's position, while getNames() below still reports the leaf's
     * names.
     */
    override val name: String get() = super.name
    override val names: Set<String> get() = leaf.names

    /**
     * Children are resolved through the leaf, so paths below the mimic continue into the leaf's
     * subtree.
     */
    override fun findChildObject(name: String): HelmObject? = leaf.findChildObject(name)
}
