package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.gotpl.TemplateRenameDialog
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.refactoring.BaseRefactoringProcessor
import com.intellij.usageView.UsageInfo

/**
 * The rename a [TemplateRenameDialog] runs: the uses of the template in the project's files and its definition
 * take the new name, in one command.
 */
class TemplateRenameDoAction(val dialog: TemplateRenameDialog) : BaseRefactoringProcessor(dialog.target.project) {

  override fun createUsageViewDescriptor(usages: Array<out UsageInfo>) = TemplateUsageViewDescriptor(this)

  override fun findUsages(): Array<UsageInfo> =
    dialog.resolver.findTemplateUsages(dialog.definition, GlobalSearchScope.projectScope(myProject)).map { UsageInfo(it, false) }.toTypedArray()

  override fun performRefactoring(usages: Array<out UsageInfo>) {
    val newName = dialog.newName
    WriteCommandAction.runWriteCommandAction(myProject) {
      usages.forEach { it.element?.replace(createGoTemplateStringLiteral(myProject, newName)) }
      dialog.target.replace(createGoTemplateStringLiteral(myProject, newName))
    }
  }

  override fun getCommandName(): String = "Rename GoTemplate custom template"
}
