/*
 * Links a PSI element to a Go template object; resolving returns the element that object reports
 * as defining it, and the reference offers no completion variants.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.model.GoTemplateObject
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase

class ChartsReference(refElement: PsiElement, val definition: GoTemplateObject)
  : PsiReferenceBase<PsiElement>(refElement, getTextRange(refElement), false) {

  override fun resolve(): PsiElement? {
    val definingElement = definition.getDefiningElement()
    return definingElement
  }

  override fun getVariants(): Array<out Any> {
    return arrayOf()
  }
}
