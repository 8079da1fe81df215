package com.intellij.kubernetes

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.intellij.psi.util.PsiTreeUtil

private val SPECIAL_GO_TEMPLATE_STATEMENT = Regex("""\{\{-?\s*(if|else|end|range|with|define|block|template|include)\b|\binclude\b|\btoYaml\b""")

/**
 * Whether a Go template statement inside this YAML element changes its structure (a condition, a loop,
 * an included template), so that keys or items may repeat in the text without repeating in the output.
 */
fun PsiElement.containsSpecialGoTemplateStatements(): Boolean =
  PsiTreeUtil.findChildrenOfType(this, OuterLanguageElement::class.java).any { SPECIAL_GO_TEMPLATE_STATEMENT.containsMatchIn(it.text) }

/**
 * Whether the file's extension is `yaml` or `yml`.
 */
fun VirtualFile.hasYamlExtension(): Boolean = extension.let { it == "yaml" || it == "yml" }
