/*
 * Renames a label key across Kubernetes YAML. It is available only when the reference at the
 * editor caret is a KubernetesLabelKeyReference. The resolver supplies the label's declarations
 * and referrers, and each of those key-values is rebuilt with the new key and its old value. In
 * unit-test mode the new name comes from PsiElementRenameHandler.DEFAULT_NAME and the rename runs
 * at once. Otherwise a RenameDialog drives a BaseRefactoringProcessor whose findUsages and
 * performRefactoring call back into this class's findUsages and rename. The element-array invoke
 * does nothing, so only editor-based invocation renames.
 */
package com.intellij.kubernetes.references

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.kubernetes.KubernetesResolver
import com.intellij.kubernetes.getKubernetesResolver
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.BaseRefactoringProcessor
import com.intellij.refactoring.rename.PsiElementRenameHandler
import com.intellij.refactoring.rename.RenameDialog
import com.intellij.refactoring.rename.RenameHandler
import com.intellij.usageView.UsageInfo
import com.intellij.usageView.UsageViewDescriptor
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.psi.YAMLKeyValue

class KubernetesLabelKeyRenameHandler : RenameHandler {

  override fun isAvailableOnDataContext(dataContext: DataContext) =
    getLabelKeyReference(dataContext) != null

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?, dataContext: DataContext?) {
    dataContext ?: return
    val ref = getLabelKeyReference(dataContext) ?: return
    val targets = getKubernetesResolver(project).findTargetLabelDeclarationsForUsages(ref.element, ref.key, null)
    // The dialog needs one element to present, so it takes the first declaration. With none found,
    // it uses the key-value under the caret, and then targets is empty and only usages get
    // rewritten.
    val mainTarget = targets.firstOrNull() ?: ref.element
    if (ApplicationManager.getApplication().isUnitTestMode) {
      // in test mode just perform operation without dialog
      val usages = findUsages(getKubernetesResolver(project), ref)
      // The !! throws if the test data context supplies no DEFAULT_NAME.
      val newName = PsiElementRenameHandler.DEFAULT_NAME.getData(dataContext)!!
      rename(project, targets, usages, newName)
      return
    }
    object : RenameDialog(project, mainTarget, /* contextElement= */null, editor) {

      override fun isToSearchForTextOccurrencesForRename() = false

      override fun isToSearchInCommentsForRename() = false

      override fun getFullName(): String = "\"${ref.key}\" key"

      override fun doAction() {
        val dialog = this
        // invokeRefactoring runs this processor, which collects usages through findUsages and then
        // applies performRefactoring to them. The close(0) after it dismisses the dialog.
        invokeRefactoring(object : BaseRefactoringProcessor(project) {

          val resolver = getKubernetesResolver(project)

          override fun createUsageViewDescriptor(usages: Array<out UsageInfo?>): UsageViewDescriptor {
            return object: UsageViewDescriptor {
              /**
               * The declarations are listed as the elements being renamed in the usage view.
               */
              override fun getElements(): Array<PsiElement> =
                targets.map<YAMLKeyValue, PsiElement> { it }.toTypedArray()

              override fun getProcessedElementsHeader() =
                "Renaming key \"${ref.key}\" in"

              override fun getCodeReferencesText(usagesCount: Int, filesCount: Int) =
                "$usagesCount match label occurrences in $filesCount files"
            }
          }

          override fun findUsages(): Array<UsageInfo> =
            this@KubernetesLabelKeyRenameHandler.findUsages(resolver, ref).toTypedArray()

          override fun performRefactoring(usages: Array<out UsageInfo>) {
            this@KubernetesLabelKeyRenameHandler.rename(project, targets, usages.asList(), dialog.newName)
          }

          override fun getCommandName(): String =
            "Rename Kubernetes object label key"

        })
        close(0)
      }
    }.show()
  }

  override fun invoke(project: Project, elements: Array<out PsiElement>, dataContext: DataContext?) {
  }

  /**
   * The false argument marks each referrer as a code usage rather than a non-code one. The
   * resolver searches from the reference's element with its key.
   */
  internal fun findUsages(
    resolver: KubernetesResolver,
    ref: KubernetesLabelKeyReference
  ): Collection<UsageInfo> =
    resolver.findLabelReferrers(ref.element, ref.key, null).map { UsageInfo(it, false) }

  fun rename(
    project: Project,
    targets: Collection<YAMLKeyValue>,
    usages: Collection<UsageInfo>,
    newName: String
  ) {
    // All replacements run inside one write command, so they apply and undo as a unit.
    WriteCommandAction.runWriteCommandAction(project) {
      val gen = YAMLElementGenerator.getInstance(project)
      usages.forEach {
        // Usages whose element is not a YAMLKeyValue are skipped.
        val usageElement = it.element as? YAMLKeyValue
        if (usageElement != null) {
          // This builds a new key-value from the new key and the old value text and swaps it in.
          // For example, app: web renamed to tier becomes tier: web.
          val newVal = gen.createYamlKeyValue(newName, usageElement.valueText)
          usageElement.replace(newVal)
        }
      }
      // Each declaration is rewritten the same way and keeps its own value text.
      targets.forEach { target ->
        val newVal = gen.createYamlKeyValue(newName, target.valueText)
        target.replace(newVal)
      }
    }
  }

  private fun getLabelKeyReference(dataContext: DataContext?): KubernetesLabelKeyReference? =
    CommonDataKeys.EDITOR.getData(dataContext ?: return null)?.let {
      TargetElementUtil.findReference(it)
    }?.let {
      if (it is KubernetesLabelKeyReference) it else null
    }

}
