/*
 * Supplies the Find Usages target when the caret is on a Kubernetes label value reference. The
 * reference's label key and value go to the resolver, which returns the declarations of that
 * label. A declaration in the current file is preferred, and otherwise the first declaration
 * returned is used.
 */
package com.intellij.kubernetes.references

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.find.findUsages.PsiElement2UsageTargetAdapter
import com.intellij.kubernetes.getKubernetesResolver
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.usages.UsageTarget
import com.intellij.usages.UsageTargetProvider

/**
 * Provides declaring labels in kubernetes manifest for [KubernetesLabelValueReference],
 * preferring a declaration in the same file.
 */
internal class LabelUsageTargetProvider : UsageTargetProvider {
  override fun getTargets(editor: Editor, file: PsiFile): Array<UsageTarget>? {
    val reference = TargetElementUtil.findReference(editor)
    // Any other reference, or no reference at all, returns null so that other providers can
    // answer.
    val labelReference = reference as? KubernetesLabelValueReference ?: return null
    val (mainLabelKey, value) = labelReference.label ?: return null
    val refReferenced = getKubernetesResolver(file)
      .findTargetLabelDeclarationsForUsages(labelReference.element, mainLabelKey, value)
    // The target is the declaration's value element, not the key-value itself.
    val target = refReferenced.firstOrNull {
      it.containingFile == file
    }?.value
         ?: refReferenced.firstOrNull()?.value
    // When the resolver finds no declaration, the result is null instead of an empty array.
    return target?.let { arrayOf<UsageTarget>(PsiElement2UsageTargetAdapter(it)) }
  }
}
