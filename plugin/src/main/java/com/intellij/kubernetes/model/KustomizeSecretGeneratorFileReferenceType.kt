/*
 * Handles secret generator entries written as a plain path or as key=path, where the reference and
 * the checked path both begin after the first '='. An unresolved path is reported on that path
 * part only.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType.GENERIC_ERROR
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

internal class KustomizeSecretGeneratorFileReferenceType(typeName: String, specInfo: ModelData.SpecInfo?)
  : GenericFileReferenceType(typeName, specInfo) {

  /**
   * For "tls.crt=certs/tls.crt" this gives 8. Without '=' indexOf returns -1, so the start is 0.
   */
  override fun getStartPosition(element: YAMLScalar): Int {
    // entries may have the form 'key=path'; the file reference starts right after the first '='
    return element.textValue.indexOf('=') + 1
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val bufferFile = scalarValue.getVfsFile()
    // substringAfter returns the whole text when there is no '=', which matches a start position
    // of 0.
    val sourceFile = bufferFile?.parent?.findFileByRelativePath(scalarValue.getEffectiveText().substringAfter('='))
    val patchFile = sourceFile?.let { PsiManager.getInstance(scalarValue.project).findFile(it) }

    if (patchFile == null) {
      holder.registerProblem(scalarValue, "The file doesn't exist", GENERIC_ERROR, TextRange(getStartPosition(scalarValue), scalarValue.textLength))
    }
  }
}
