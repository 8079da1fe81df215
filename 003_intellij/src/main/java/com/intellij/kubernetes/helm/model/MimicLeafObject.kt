package com.intellij.kubernetes.helm.model

import com.intellij.psi.PsiElement

/**
 * A [HelmObject] located at `position` that mimics the behavior of another [HelmObject] ([leaf]):
 * its properties, names and children are taken from [leaf], while its elements and name come
 * from [SimpleSearchableObject].
 */
class MimicLeafObject(position: PathInChart, private val leaf: HelmObject) : SimpleSearchableObject(position), HelmObject {
    override fun getDescription(): String? = leaf.description
    /**
     * Element lookups stay with this object's own position rather than the leaf's, so navigation
     * targets where the mimic sits.
     */
    override fun getDefinitionElements(): Collection<PsiElement> = super.getDefinitionElements()
    override fun getDeclarationElements(): Collection<PsiElement> = super.getDeclarationElements()
    override fun getSecondaryElements(): Collection<PsiElement> = super.getSecondaryElements()
    override fun isDeprecated(): Boolean = leaf.isDeprecated
    override fun isFunction(): Boolean = leaf.isFunction
    override fun isOverridable(): Boolean = leaf.isOverridable
    override fun isRenameable(): Boolean = leaf.isRenameable
    override fun isRequired(): Boolean = leaf.isRequired
    override fun getMustHaveValueDefinition(): Boolean = leaf.mustHaveValueDefinition
    /**
     * The name comes from this object's position, while getNames() below still reports the leaf's
     * names.
     */
    override fun getName(): String = super.getName()
    override fun getNames(): Set<String> = leaf.names

    /**
     * Children are resolved through the leaf, so paths below the mimic continue into the leaf's
     * subtree.
     */
    override fun findChildObject(name: String): HelmObject? = leaf.findChildObject(name)
}
