/*
 * Validates a YAML scalar that holds a file path. The path is resolved against the directory of
 * the file containing the scalar, and an error is registered when no such file is found.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

internal class SimpleFileReferenceType(typeName: String, specInfo: ModelData.SpecInfo?): GenericFileReferenceType(typeName, specInfo) {

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val vfsFile = scalarValue.getVfsFile()
    // Null here, and so the error, results when the containing file has no virtual file or parent
    // directory, or when the path does not resolve.
    val targetFile = vfsFile?.parent?.findFileByRelativePath(scalarValue.getEffectiveText())
    val targetPsiFile = if (targetFile != null) {
      PsiManager.getInstance(scalarValue.project).findFile(targetFile)
    } else null
    if (targetPsiFile == null) {
      holder.registerProblem(scalarValue, KubernetesBundle.message("KubernetesModelDefinition.file.not.exist.error"), ProblemHighlightType.GENERIC_ERROR)
    }
  }
}
