/*
 * Offers an intention on plain Kubernetes YAML files that inserts a directive comment at the very
 * top of the file, followed by a line break. The comment text comes from the first entry of
 * K8sYamlMappings.NO_K8S_DIRECTIVES. The edit runs inside a psiUpdate ModCommand on the context
 * file.
 */
package com.intellij.kubernetes.ui.intentions

import com.intellij.kubernetes.K8sYamlMappings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.isPlainKubernetesFile
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.PsiBasedModCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.YAMLElementGenerator

internal class MarkAsNonK8sFileModCommandAction : PsiBasedModCommandAction<PsiElement>(PsiElement::class.java) {
  override fun isElementApplicable(element: PsiElement, context: ActionContext) =
    isPlainKubernetesFile(element.containingFile)

  override fun perform(context: ActionContext, element: PsiElement) =
    ModCommand.psiUpdate(context.file()) { file -> modifyFile(file, context.project()) }

  override fun getFamilyName() = KubernetesBundle.message("MarkAsNonK8sFileModCommandAction.text")

  private fun modifyFile(file: PsiFile, project: Project) {
    val yamlGen = YAMLElementGenerator.getInstance(project)
    // The directive is parsed inside a dummy YAML file to get a real PsiComment node that
    // addBefore can copy; if no comment is found, the file is left unchanged.
    val tmpYaml = yamlGen.createDummyYamlWithText("# ${K8sYamlMappings.NO_K8S_DIRECTIVES.first()}")
    (PsiTreeUtil.collectElementsOfType(tmpYaml, PsiComment::class.java).firstOrNull() ?: return).run {
      val insertedComment = file.addBefore(this, file.firstChild)
      // Without this EOL the directive would share a line with the file's former first element.
      file.addAfter(yamlGen.createEol(), insertedComment)
    }
  }
}
