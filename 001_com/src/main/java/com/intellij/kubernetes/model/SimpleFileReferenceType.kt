/*
 * Checks a YAML scalar as a file path relative to the directory of the YAML document and reports
 * an error when no such file exists.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

class SimpleFileReferenceType(
  typeName: String,
  specInfo: ModelData.SpecInfo?
) : GenericFileReferenceType(typeName, specInfo){
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    // A null at any step leads to the error, for example when there is no backing file, no parent
    // directory or no file at the given relative path.
    val file = scalarValue.getVfsFile()?.parent?.findFileByRelativePath(scalarValue.getEffectiveText())
    val foundFile = file?.let {PsiManager.getInstance(scalarValue.project).findFile(it)}
    if (foundFile == null) {
      holder.registerProblem(scalarValue, "The file doesn't exist", ProblemHighlightType.GENERIC_ERROR)
    }
  }

}
