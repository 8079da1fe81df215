/*
 * Flags a kustomize bases entry whose value passes isSurelyLocalPath but does not resolve to a
 * directory relative to the YAML file's folder; values that fail isSurelyLocalPath are skipped and
 * never reported.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.effectiveText
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.vfsFile
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

class KustomizeBasesReferenceType(
    typeName: String,
    specInfo: SchemaSpecInfo?)
  :
    GenericDirectoryReferenceType(typeName, specInfo) {

    override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
        val value = scalarValue.effectiveText
        if (!isSurelyLocalPath(value)) return
        // Any null in this chain gives the same error, including a scalar with no backing virtual
        // file or a path that names a regular file, since findDirectory is used.
        val dir = scalarValue.vfsFile?.parent?.findFileByRelativePath(value)?.let { PsiManager.getInstance(scalarValue.project).findDirectory(it) }
        if (dir == null) {
            holder.registerProblem(
                scalarValue,
                KubernetesBundle.message("KubernetesModelDefinition.directory.not.exist.error"),
                ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
        }
    }
}
