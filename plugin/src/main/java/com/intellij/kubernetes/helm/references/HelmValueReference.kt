package com.intellij.kubernetes.helm.references

import com.intellij.kubernetes.helm.model.HelmResolveTarget
import com.intellij.openapi.util.TextRange
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement

/**
 * A reference to a Helm value (`.Values.image.tag`, a dependency name or alias): the target it
 * leads to.
 */
interface HelmValueReference {
  val resolveTarget: HelmResolveTarget
}

/**
 * The range of the value within the element: a quoted scalar without its quotes.
 */
internal fun getTextRange(element: PsiElement): TextRange = ElementManipulators.getValueTextRange(element)
