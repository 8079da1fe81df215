/*
 * Treats a YAML scalar of the form key=path as a file reference to the part after the first '='.
 * That path must resolve to a file relative to the containing file's folder. getStartPosition
 * fixes both where the reference begins and where the error highlight starts.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

internal class KustomizeGeneratorFileReferenceType(typeName: String, specInfo: ModelData.SpecInfo?) : GenericFileReferenceType(typeName, specInfo) {

  // The file reference starts right after the first '=' (key=path form)
  override fun getStartPosition(element: YAMLScalar): Int {
    val text = element.textValue
    // With no '=', indexOf returns -1, so the start is 0 and the whole value counts as the path;
    // for "app=conf/a.env" the start is 4.
    return text.indexOf('=')+1
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val vfsFile = scalarValue.getVfsFile()
    val basePath = vfsFile?.parent
    val effectiveText = scalarValue.getEffectiveText()
    // When '=' is missing, substringAfter returns the whole text, which matches the start of 0
    // above.
    val fileRelativePath = effectiveText.substringAfter('=')
    val baseResolved = basePath?.findFileByRelativePath(fileRelativePath)
    val targetFile = baseResolved?.let { PsiManager.getInstance(scalarValue.project).findFile(it) }
    if (targetFile == null) {
      // The range runs from the path start to the scalar's text length, so the key part stays
      // unhighlighted.
      holder.registerProblem(scalarValue, KubernetesBundle.message("KubernetesModelDefinition.file.not.exist.error"),
                             ProblemHighlightType.GENERIC_ERROR, TextRange(getStartPosition(scalarValue), scalarValue.textLength))
    }
  }
}
