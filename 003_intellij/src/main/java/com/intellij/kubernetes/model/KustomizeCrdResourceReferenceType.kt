/*
 * Reports a kustomize CRD resource entry whose path, taken relative to the folder of the YAML
 * file, does not resolve to a file. Unlike the bases type, every value is checked, with no
 * local-path test first.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.effectiveText
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.vfsFile
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

class KustomizeCrdResourceReferenceType(
    typeName: String,
    specInfo: SchemaSpecInfo?)
  :
    GenericFileReferenceType(typeName, specInfo) {

    /**
     * Only delegates to the parent filter, so completion filtering is unchanged.
     */
    override fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> = super.getFileFilter(element)

    override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
        // Any null in this chain gives the error, including a scalar with no backing virtual file.
        val file = scalarValue.vfsFile?.parent?.findFileByRelativePath(scalarValue.effectiveText)?.let { PsiManager.getInstance(scalarValue.project).findFile(it) }
        if (file == null) {
            holder.registerProblem(
                scalarValue,
                KubernetesBundle.message("KubernetesModelDefinition.file.not.exist.error"),
                ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
        }
    }
}
