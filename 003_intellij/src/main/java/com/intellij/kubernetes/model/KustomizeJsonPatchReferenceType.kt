/*
 * Handles kustomize JSON patch path entries. getFileFilter limits path completion to directories
 * and to files accepted by isJsonOrNonK8sFile. validateScalarValue resolves the path relative to
 * the YAML file's folder and runs the resolved file through the same predicate, reporting that a
 * JSON file is expected.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.effectiveText
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.isJsonOrNonK8sFile
import com.intellij.kubernetes.vfsFile
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

class KustomizeJsonPatchReferenceType(
    typeName: String,
    specInfo: SchemaSpecInfo?)
  :
    GenericFileReferenceType(typeName, specInfo) {

    override fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> {
        // Directories always pass, so nested paths can still be walked. A file passes only if the
        // predicate holds.
        return Condition { item -> item is PsiDirectory || (item as? PsiFile).isJsonOrNonK8sFile }
    }

    override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
        val file = scalarValue.vfsFile?.parent?.findFileByRelativePath(scalarValue.effectiveText)?.let { PsiManager.getInstance(scalarValue.project).findFile(it) }
        // The nullable lookup result goes straight into the predicate, so an unresolved path and
        // an existing file of the wrong kind meet this one check and share one message.
        if (!file.isJsonOrNonK8sFile) {
            holder.registerProblem(
                scalarValue,
                KubernetesBundle.message("KubernetesModelDefinition.json.file.expected.error"),
                ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
        }
    }
}
