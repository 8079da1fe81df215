package com.intellij.kubernetes

import com.intellij.psi.PsiElement
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.intellij.psi.util.PsiTreeUtil

/**
 * Whether the element holds a template-language element (e.g. a Go template statement in a Helm
 * chart) that passes [predicate]; every such element passes when none is given.
 */
fun PsiElement?.containsOtherLanguageElement(predicate: (OuterLanguageElement) -> Boolean = { true }): Boolean =
  PsiTreeUtil.findChildrenOfType(this, OuterLanguageElement::class.java).any(predicate)
