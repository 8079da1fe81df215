/*
 * Checks that a YAML scalar names an existing file, resolved relative to the folder of the file
 * holding the scalar. Every value is checked, with no local-path filter, and a failure marks the
 * whole scalar as an error.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

internal class KustomizeCrdResourceReferenceType(typeName: String, specInfo: ModelData.SpecInfo?) : GenericFileReferenceType(typeName, specInfo) {
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val vfsFile = scalarValue.getVfsFile()
    val basePath = vfsFile?.parent
    // The full effective text serves as the relative path, with nothing stripped from it.
    val baseResolved = basePath?.findFileByRelativePath(scalarValue.getEffectiveText())
    val targetFile = baseResolved?.let { PsiManager.getInstance(scalarValue.project).findFile(it) }
    // Null here covers three cases: no backing file, no parent folder, or a path that does not
    // resolve.
    if (targetFile == null) {
      holder.registerProblem(scalarValue, KubernetesBundle.message("KubernetesModelDefinition.file.not.exist.error"),
                             ProblemHighlightType.GENERIC_ERROR)
    }
  }

  override fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> {
    return super.getFileFilter(element)
  }

}
