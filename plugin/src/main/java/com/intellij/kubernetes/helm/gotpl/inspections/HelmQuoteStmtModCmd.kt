/*
 * Modifies a Go template pipeline statement by piping its result through quote. It rebuilds the
 * statement from its pipeline text and parses the result into a new statement, which replaces the
 * original.
 */
package com.intellij.kubernetes.helm.gotpl.inspections

import com.goide.template.psi.GoTemplateElementFactory
import com.goide.template.psi.GoTemplatePipelineStatement
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.PsiBasedModCommandAction
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

class HelmQuoteStmtModCmd(private val qFixName: String) :
  PsiBasedModCommandAction<PsiElement>(PsiElement::class.java) {

  override fun getFamilyName(): String = qFixName

  override fun perform(context: ActionContext, element: PsiElement): ModCommand =
    ModCommand.psiUpdate(element) { e ->
      if (e !is GoTemplatePipelineStatement) return@psiUpdate
      // For example, `{{ .Values.name }}` has pipeline text `.Values.name` and becomes `{{
      // .Values.name | quote }}`.
      val quotedStmt = "{{ ${e.pipeline.text} | quote }}"
      val replacement = PsiTreeUtil.collectElementsOfType(
        GoTemplateElementFactory.createFileFromText(context.project, quotedStmt),
        GoTemplatePipelineStatement::class.java)
        .firstOrNull() ?: return@psiUpdate
      e.replace(replacement)
    }
}
