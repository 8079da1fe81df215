/*
 * Offers a rename for Kubernetes label values when the caret is on a label-value reference, and
 * rewrites both the declaring YAML scalars and the elements that refer to them. Both availability
 * and the rename targets come from the reference found at the editor caret. The targets are the
 * scalars that reference resolves to. In unit test mode, usages are collected and renamed
 * directly, using the new name from the data context. Otherwise a dialog hands the work to a
 * processor.
 */
package com.intellij.kubernetes.references

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.kubernetes.KubernetesResolver
import com.intellij.kubernetes.getKubernetesResolver
import com.intellij.kubernetes.getObjectLabel
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.refactoring.rename.PsiElementRenameHandler
import com.intellij.refactoring.rename.RenameHandler
import com.intellij.usageView.UsageInfo
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.psi.YAMLScalar

internal class KubernetesLabelValueRenameHandler : RenameHandler {

    /**
     * Available only when the context has an editor whose caret reference is a
     * KubernetesLabelValueReference.
     */
    override fun isAvailableOnDataContext(dataContext: DataContext): Boolean {
        return getLabelValueReference(dataContext) != null
    }

    override fun invoke(
        project: Project,
        editor: Editor?,
        file: PsiFile?,
        dataContext: DataContext?
    ) {
        dataContext ?: return
        val targets = getTargets(dataContext)
        if (targets.isEmpty()) {
            return
        }
        // The first target supplies the label name and value and anchors the dialog, but every
        // target is still renamed.
        val mainTarget = targets.first()

        val application = ApplicationManager.getApplication()
        // No dialog is shown in test mode, so the new name must be present under
        // PsiElementRenameHandler.DEFAULT_NAME or the non-null assertion throws.
        if (application.isUnitTestMode) {
            val (name, value) = getObjectLabel(mainTarget) ?: return
            val resolver = getKubernetesResolver(project)
            val usages = findUsages(resolver, mainTarget, name, value)
            val newName = PsiElementRenameHandler.DEFAULT_NAME.getData(dataContext)
            rename(project, targets, usages, newName!!)
            return
        }

        object: LabelValueRenameInvoker(project, mainTarget, editor, targets, this) {
            /**
             * Text and comment occurrence searches are turned off, so only label referrers found
             * by the processor are renamed.
             */
            override fun isToSearchForTextOccurrencesForRename(): Boolean {
                return false
            }

            override fun isToSearchInCommentsForRename(): Boolean {
                return false
            }

            override fun getFullName(): String? {
                val (name, _) = getObjectLabel(mainTarget)!!
                return "\"$name\" label value"
            }

            override fun doAction() {
                // If the label can no longer be read from the main target, this returns before
                // closing, so the dialog stays open and nothing is renamed.
                val (labelName, labelValue) = getObjectLabel(mainTarget) ?: return
                val processor = LabelValueRenameProcessor(this, labelName, labelValue, project)
                invokeRefactoring(processor)
                close(OK_EXIT_CODE)
            }
        }.show()
    }

    /**
     * Renaming from an element array is not handled; this overload does nothing.
     */
    override fun invoke(project: Project, elements: Array<out PsiElement?>, dataContext: DataContext?) {}

    /**
     * For a poly-variant reference, keeps the YAMLScalar results of multiResolve. Otherwise it
     * resolves the single scalar, reads its label, and asks the resolver for every declaration
     * with that name and value. The result is empty when nothing resolves or no label is found.
     */
    private fun getTargets(dataContext: DataContext): Collection<YAMLScalar> {
        return getLabelValueReference(dataContext)?.let { reference ->
            if (reference is PsiPolyVariantReference) {
                val results = reference.multiResolve(false)
                results.mapNotNull { result -> result.element as? YAMLScalar }.toList()
            } else {
                reference.resolve()
                    .let { target -> target as? YAMLScalar }
                    ?.let{ scalarTarget ->
                        val (name, value) = getObjectLabel(scalarTarget) ?: return@let null
                        val resolver = getKubernetesResolver(scalarTarget.project)
                        resolver.findTargetLabelDeclarationsForUsages(scalarTarget, name, value)
                            .mapNotNull { element -> element.value as? YAMLScalar }
                    }
                    ?: emptyList()
            }
        } ?: emptyList()
    }

    private fun getLabelValueReference(dataContext: DataContext?): KubernetesLabelValueReference? {
        dataContext ?: return null
        val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return null
        val reference = TargetElementUtil.findReference(editor)
        return reference as? KubernetesLabelValueReference
    }

    internal fun rename(
        project: Project,
        targets: Collection<YAMLScalar>,
        usages: Collection<UsageInfo>,
        newName: String
    ) {
        // All replacements run in one write command. Usages are replaced first, then targets, and
        // each element gets its own freshly generated value.
        WriteCommandAction.runWriteCommandAction(project) {
            val gen = YAMLElementGenerator.getInstance(project)
            // A throwaway key-value pair is generated only to obtain a YAML value holding the new name.
            usages.forEach { usage ->
                val usageElement = usage.element ?: return@forEach
                val value = gen.createYamlKeyValue("foo", newName)
                usageElement.replace(value.value!!)
            }
            targets.forEach { target ->
                val value = gen.createYamlKeyValue("foo", newName)
                target.replace(value.value!!)
            }
        }
    }

    internal fun findUsages(
        resolver: KubernetesResolver,
        contextElement: PsiElement,
        labelName: String,
        labelValue: String
    ): List<UsageInfo> {
        // Each referrer's value becomes a usage that is not a text occurrence; a referrer with a
        // null value makes the assertion throw.
        return resolver.findLabelReferrers(contextElement, labelName, labelValue)
            .map { element ->
                UsageInfo(element.value!!, false)
            }
    }

}
