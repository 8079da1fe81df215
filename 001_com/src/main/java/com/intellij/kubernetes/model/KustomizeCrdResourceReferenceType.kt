/*
 * Validates a Kustomize scalar that names a file by resolving its text against the directory
 * holding the current YAML file and reporting an error when no PSI file is found there. Completion
 * filtering is inherited unchanged.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

internal class KustomizeCrdResourceReferenceType(typeName: String, specInfo: ModelData.SpecInfo?)
  : GenericFileReferenceType(typeName, specInfo) {

  override fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> {
    return super.getFileFilter(element)
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val bufferFile = scalarValue.getVfsFile()
    // A missing buffer file, parent or target yields null, which leads to the error below.
    val sourceFile = bufferFile?.parent?.findFileByRelativePath(scalarValue.getEffectiveText())
    val patchFile = sourceFile?.let { PsiManager.getInstance(scalarValue.project).findFile(it) }

    if (patchFile == null) {
      holder.registerProblem(scalarValue, "The file doesn't exist", ProblemHighlightType.GENERIC_ERROR)
    }
  }
}
