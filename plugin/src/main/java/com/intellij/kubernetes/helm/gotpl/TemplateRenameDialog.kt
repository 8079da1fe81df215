/*
 * Shows the rename dialog for a named template's string literal and keeps the resolver and the
 * define statement as public fields. Text and comment searches are off, so only found references
 * change. doAction hands this dialog to TemplateRenameDoAction and then closes it with exit code
 * 0.
 */
package com.intellij.kubernetes.helm.gotpl

import com.goide.template.psi.GoTemplateDefineStatement
import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.kubernetes.helm.TemplateRenameDoAction
import com.intellij.kubernetes.helm.getStringFromStringLiteral
import com.intellij.kubernetes.helm.gotpl.model.HelmGoTemplateResolver
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.refactoring.rename.RenameDialog

/**
 * Renames a named template: its definition and the uses the resolver finds (`include`, `template`), with no
 * search in text or comments.
 */
class TemplateRenameDialog(
  project: Project,
  val target: GoTemplateStringLiteral,
  editor: Editor?,
  val resolver: HelmGoTemplateResolver,
  val definition: GoTemplateDefineStatement
) : RenameDialog(project, target, null, editor) {

  override fun isToSearchForTextOccurrencesForRename(): Boolean = false

  override fun isToSearchInCommentsForRename(): Boolean = false

  /**
   * For a literal naming app.name the dialog title reads template 'app.name'.
   */
  override fun getFullName(): String = "template '${getStringFromStringLiteral(target)}'"

  override fun doAction() {
    invokeRefactoring(TemplateRenameDoAction(this))
    close(0)
  }
}
