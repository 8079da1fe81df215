/*
 * Multi-target reference on a label value scalar. It lazily reads the label key and value from the
 * nearest enclosing key-value. It then asks the project's Kubernetes resolver for matching label
 * declarations, both to resolve and to offer completion variants.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.getEffectiveTextPair
import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.getKubernetesResolver
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Passing false marks the reference as not soft; its range spans the scalar's whole text.
 */
class LabelValueReference(matchingLabelValue: YAMLScalar) :
        PsiReferenceBase.Poly<YAMLScalar>(matchingLabelValue, TextRange(0, matchingLabelValue.textLength), false)
        , KubernetesLabelValueReference {

    private val resolver = getKubernetesResolver(element.project)

    override val label: Pair<String, String>? by lazy {
        element
                .getTypedAncestorOrSelf(YAMLKeyValue::class.java)
                ?.let { getEffectiveTextPair(it) }
    }

    /**
     * Resolves to every declaration with the same key and value; when no label pair can be read,
     * it returns an empty array rather than null.
     */
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        return label?.let { (labelKey, labelValue) ->
            resolver
                    .findTargetLabelDeclarationsForNavigation(element, labelKey, labelValue)
                    .map { LabelDeclarationResolveResult(it) as ResolveResult }
                    .toTypedArray()
        } ?: arrayOf()
    }

    /**
     * Passing null for the value searches by key only, so completion offers the value of each
     * declaration found, duplicates included.
     */
    override fun getVariants(): Array<Any> {
        val variants = label?.let { (labelKey, _) ->
            resolver.findTargetLabelDeclarationsForUsages(element, labelKey, null)
                    .map { getEffectiveValueText(it) }
        } ?: listOf()

        return variants.toTypedArray()
    }
}
