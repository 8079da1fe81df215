/*
 * Handles renaming of a Go template name reached from a TemplateReference at the editor caret. The
 * reference is resolved to the string literal that names the template, and a rename dialog opens
 * with text and comment search turned off. On confirm, a refactoring processor asks HelmResolver
 * for usages across the project scope. It then replaces each usage and the defining literal with a
 * new literal holding the new name, all inside one write command. Both the availability check and
 * invocation need an editor in the data context; without one nothing happens.
 */
package com.intellij.kubernetes.helm

import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.codeInsight.TargetElementUtil
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.refactoring.BaseRefactoringProcessor
import com.intellij.refactoring.rename.RenameDialog
import com.intellij.refactoring.rename.RenameHandler
import com.intellij.usageView.UsageInfo
import com.intellij.usageView.UsageViewDescriptor

class TemplateRenameHandler : RenameHandler {

    /**
     * Offered only when the reference under the caret is a TemplateReference; any other reference
     * kind, or no editor, makes the handler unavailable.
     */
    override fun isAvailableOnDataContext(dataContext: DataContext): Boolean {
        val templateReference = getTemplateReference(dataContext)
        return templateReference != null
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?, dataContext: DataContext?) {
        if (dataContext == null) {
            return
        }

        val templateReference = getTemplateReference(dataContext)
        if (templateReference != null) {
            // The reference must resolve to a string literal; an unresolved reference or any other
            // target ends the call silently, with no dialog.
            val target = templateReference.resolve() as? GoTemplateStringLiteral
            if (target != null) {
                // Renaming goes on only when getTemplateDefinition yields a non-null value for the
                // literal; that value is what usages are later searched for.
                val templateDefinition = getTemplateDefinition(target)
                if (templateDefinition != null) {
                    val resolver = HelmResolver.getInstance(project)
                    val dialog = object : RenameDialog(project, target, null, editor) {
                        // With text and comment search off, only the usages returned by the
                        // resolver are renamed, never plain text that happens to match.
                        override fun isToSearchForTextOccurrencesForRename(): Boolean = false
                        override fun isToSearchInCommentsForRename(): Boolean = false
                        override fun getFullName(): String {
                            return "template '${target.getStringFromStringLiteral()}'"
                        }

                        override fun doAction() {
                            val processor = object : BaseRefactoringProcessor(project) {
                                override fun createUsageViewDescriptor(usages: Array<out UsageInfo>) = object : UsageViewDescriptor {
                                    override fun getElements() = arrayOf<PsiElement>(target)
                                    override fun getProcessedElementsHeader() = "Renaming template '${target.getStringFromStringLiteral()}' in"
                                    override fun getCodeReferencesText(usagesCount: Int, filesCount: Int) = "$usagesCount template usages"
                                    override fun getCommentReferencesText(usagesCount: Int, filesCount: Int): String? {
                                        return null
                                    }
                                }

                                override fun findUsages(): Array<UsageInfo> {
                                    val scope: GlobalSearchScope = GlobalSearchScope.projectScope(project)
                                    // Usages are gathered from the whole project scope, not only
                                    // the current chart, and each one is wrapped as a UsageInfo
                                    // with the second flag false.
                                    return resolver.findTemplateUsages(templateDefinition, scope).map { UsageInfo(it, false) }.toTypedArray()
                                }

                                override fun performRefactoring(usages: Array<out UsageInfo>) {
                                    WriteCommandAction.runWriteCommandAction(project) {
                                        usages.forEach {
                                            // A usage whose element is gone (null) is skipped
                                            // rather than stopping the loop, so the remaining
                                            // usages are still renamed.
                                            val usageElement = it.element ?: return@forEach
                                            usageElement.replace(createGoTemplateStringLiteral(project, newName))
                                        }
                                        // The defining literal is replaced separately from its
                                        // usages, so definition and references get the same new
                                        // name within the same undoable command.
                                        target.replace(createGoTemplateStringLiteral(project, newName))
                                    }
                                }

                                override fun getCommandName(): String {
                                    return "Rename GoTemplate custom template"
                                }
                            }
                            // Runs the processor's find-usages and refactoring steps, then closes
                            // the dialog with exit code 0.
                            invokeRefactoring(processor)
                            close(0)
                        }
                    }
                    RenameDialog.showRenameDialog(dataContext, dialog)
                }
            }
        }
    }

    override fun invoke(project: Project, elements: Array<out PsiElement>, dataContext: DataContext?) {
        TODO("not implemented")
    }

    private fun getTemplateReference(dataContext: DataContext): TemplateReference? {
        // Both the availability check and invocation rely on this editor; when the data context
        // has none, no reference is looked up.
        val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return null
        return TargetElementUtil.findReference(editor) as? TemplateReference
    }

}
