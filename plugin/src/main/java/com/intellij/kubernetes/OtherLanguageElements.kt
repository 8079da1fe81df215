package com.intellij.kubernetes

import com.intellij.psi.PsiElement
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLPsiElement

/**
 * Whether the element holds a template-language element (e.g. a Go template statement in a Helm
 * chart) that passes [predicate]; every such element passes when none is given.
 */
fun PsiElement?.containsOtherLanguageElement(predicate: (OuterLanguageElement) -> Boolean = { true }): Boolean =
  PsiTreeUtil.findChildrenOfType(this, OuterLanguageElement::class.java).any(predicate)

/**
 * Whether the element holds a Go template statement that can add, repeat or drop entries when the
 * template is rendered (conditions, loops, scopes, included templates).
 */
fun PsiElement?.containsSpecialGoTemplateStatements(): Boolean =
  containsOtherLanguageElement { SPECIAL_GO_TEMPLATE_STATEMENT.containsMatchIn(it.text) }

/**
 * The template-language element that stands after this key-value, before the next YAML element (e.g. a
 * Go template statement that gives the value); null when there is none.
 */
fun YAMLKeyValue.getOtherLanguageElementFromSiblingIfAny(): OuterLanguageElement? =
  generateSequence(nextSibling) { it.nextSibling }
    .takeWhile { it !is YAMLPsiElement }
    .filterIsInstance<OuterLanguageElement>()
    .firstOrNull()

private val SPECIAL_GO_TEMPLATE_STATEMENT = Regex("""\{\{-?\s*(if|else|range|with|end|define|block|template|include)\b""")
