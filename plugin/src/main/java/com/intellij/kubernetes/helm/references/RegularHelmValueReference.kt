/*
 * Polymorphic PSI reference from a Helm template element to the chart value at a path, resolving
 * to every closest matching object and offering no completion variants.
 */
package com.intellij.kubernetes.helm.references

import com.intellij.kubernetes.helm.model.HelmResolveTarget
import com.intellij.kubernetes.helm.model.PathInChart
import com.intellij.kubernetes.helm.model.resolveClosestObjects
import com.intellij.kubernetes.helm.model.resolveTarget
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult

class RegularHelmValueReference(
        refElement: PsiElement,
        val pathInChart: PathInChart) : PsiReferenceBase.Poly<PsiElement>(refElement, getTextRange(refElement), false), HelmValueReference {

    /**
     * Derived once from the path when the reference is created.
     */
    override val resolveTarget: HelmResolveTarget = resolveTarget(pathInChart)

    override fun getVariants(): Array<Any> {
        return emptyArray()
    }

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        // For each closest object, definitions are preferred and declarations are used only when
        // that object has no definitions, so results can mix both kinds across objects.
        return resolveClosestObjects(pathInChart)
                .flatMap { it.definitionElements.ifEmpty { it.declarationElements } }
                .map(::PsiElementResolveResult)
                .toTypedArray()
    }
}
