/*
 * Runs the rename of a Kubernetes label value as a standard refactoring. findUsages collects
 * usages through the invoker's handler, and the platform shows them in the usage view described
 * here. performRefactoring then hands the targets, usages and new name back to that handler.
 * Project, targets, main target, handler and new name are all read from the invoker; the processor
 * itself holds only the label name and value.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.KubernetesResolver
import com.intellij.kubernetes.getKubernetesResolver
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.refactoring.BaseRefactoringProcessor
import com.intellij.usageView.UsageInfo
import com.intellij.usageView.UsageViewDescriptor
import org.jetbrains.yaml.psi.YAMLScalar

internal class LabelValueRenameProcessor(
        private val outer: LabelValueRenameInvoker,
        private val labelName: String,
        private val labelValue: String,
        project: Project) : BaseRefactoringProcessor(project) {

    val resolver: KubernetesResolver = getKubernetesResolver(outer.project)

    override fun createUsageViewDescriptor(usages: Array<out UsageInfo>): UsageViewDescriptor {
        return object : UsageViewDescriptor {
            override fun getElements(): Array<PsiElement> {
                // The usage view lists the invoker's targets as the elements being renamed, upcast
                // to PsiElement.
                return outer.targets.map<YAMLScalar, PsiElement> { it }.toTypedArray()
            }

            override fun getProcessedElementsHeader(): String {
                return "Renaming label \"${labelName}: ${labelValue}\" in"
            }

            override fun getCodeReferencesText(usagesCount: Int, filesCount: Int): String {
                // For example, 3 usages in 2 files reads "3 match label occurrences in 2 files".
                return "${usagesCount} match label occurrences in ${filesCount} files"
            }

            override fun getCommentReferencesText(usagesCount: Int, filesCount: Int): String? {
                return null
            }
        }
    }

    override fun findUsages(): Array<UsageInfo> {
        return outer.handler.findUsages(resolver, outer.mainTarget, labelName, labelValue).toTypedArray()
    }

    override fun performRefactoring(usages: Array<out UsageInfo>) {
        // Usages are passed as a list together with the invoker's current new name.
        outer.handler.rename(outer.project, outer.targets, usages.asList(), outer.newName)
    }

    override fun getCommandName(): String {
        return "Rename Kubernetes object label"
    }
}
