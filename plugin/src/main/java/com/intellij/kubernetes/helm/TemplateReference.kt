package com.intellij.kubernetes.helm

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase

// The range skips the first and last character (the quotes) of the literal
class TemplateReference(ref: PsiElement, target: PsiElement) : PsiReferenceBase.Immediate<PsiElement>(
  ref, TextRange(1, ref.textLength - 1), target
)
