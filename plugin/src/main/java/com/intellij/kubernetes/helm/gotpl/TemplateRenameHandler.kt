/*
 * Starts an in-place rename of a Helm template from the reference under the editor caret. Both
 * availability and invocation need that reference to be a HelmTemplateReference. invoke then
 * resolves it to the defining string literal, looks up its template definition and opens a
 * TemplateRenameDialog with the project's resolver. A missing piece at any step returns quietly,
 * so no dialog appears.
 */
package com.intellij.kubernetes.helm.gotpl

import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.codeInsight.TargetElementUtil
import com.intellij.kubernetes.helm.getTemplateDefinition
import com.intellij.kubernetes.helm.gotpl.model.HelmGoTemplateResolver
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.rename.RenameDialog
import com.intellij.refactoring.rename.RenameHandler

/**
 * Handles renames of Helm template references.
 */
class TemplateRenameHandler : RenameHandler {
    override fun isAvailableOnDataContext(dataContext: DataContext) = getTemplateReference(dataContext) != null

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?, dataContext: DataContext?) {
        dataContext ?: return
        val reference = getTemplateReference(dataContext) ?: return
        // The rename acts on what the reference resolves to, not on the caret position, so
        // starting from any usage renames the same definition.
        val element = reference.resolve() ?: return
        val target = element as? GoTemplateStringLiteral ?: return
        val definition = getTemplateDefinition(target) ?: return
        val resolver = project.service<HelmGoTemplateResolver>()
        val dialog = TemplateRenameDialog(project, target, editor, resolver, definition)
        RenameDialog.showRenameDialog(dataContext, dialog)
    }

    override fun invoke(project: Project, elements: Array<out PsiElement>, dataContext: DataContext?) {
        TODO("not implemented")
    }

    /**
     * Without an editor in the data context there is no caret reference, so the handler reports
     * itself unavailable.
     */
    private fun getTemplateReference(dataContext: DataContext): HelmTemplateReference? {
        val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return null
        val ref = TargetElementUtil.findReference(editor) ?: return null
        return ref as? HelmTemplateReference
    }
}
