/*
 * Describes the usage view for renaming a template, showing the rename dialog's target as the only
 * element.
 */
package com.intellij.kubernetes.helm

import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageViewDescriptor

class TemplateUsageViewDescriptor(private val action: TemplateRenameDoAction) : UsageViewDescriptor {

  override fun getElements(): Array<PsiElement> = arrayOf<PsiElement>(action.dialog.target)

  override fun getProcessedElementsHeader() = "Renaming template '${getStringFromStringLiteral(action.dialog.target)}' in"

  /**
   * filesCount is ignored, so only the usage count appears.
   */
  override fun getCodeReferencesText(usagesCount: Int, filesCount: Int) = "$usagesCount template usages"
}
