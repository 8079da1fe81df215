/*
 * Checks that a Kustomize scalar points to a JSON patch file. Completion filtering and validation
 * share one predicate, isJsonOrNonK8sFile, so the files offered are the same ones that pass
 * validation. Directories are also offered but never pass validation.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType.GENERIC_ERROR
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.json.JsonFileType
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.isKubernetesYaml
import com.intellij.kubernetes.isYamlFile
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLScalar

internal class KustomizeJsonPatchReferenceType(typeName: String, specInfo: ModelData.SpecInfo?)
  : GenericFileReferenceType(typeName, specInfo) {

  override fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> {
    return object : Condition<PsiFileSystemItem> {
      override fun value(item: PsiFileSystemItem): Boolean {
        // Directories always pass so completion can descend into them. Other items that are not a
        // PsiFile become null and are rejected.
        return if (item is PsiDirectory) true else isJsonOrNonK8sFile(item as? PsiFile)
      }
    }
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val bufferFile = scalarValue.getVfsFile()
    val sourceFile = bufferFile?.parent?.findFileByRelativePath(scalarValue.getEffectiveText())
    val patchFile = sourceFile?.let { PsiManager.getInstance(scalarValue.project).findFile(it) }

    // An unresolved path gives a null patchFile, which the predicate rejects, so missing files get
    // this same error.
    if (!isJsonOrNonK8sFile(patchFile)) {
      holder.registerProblem(scalarValue, "A path to a JSON patch file is expected here", GENERIC_ERROR)
    }
  }

  private fun isJsonOrNonK8sFile(file: PsiFile?): Boolean {
    if (file == null) return false
    val vfsFile = file.getVfsFile() ?: return false
    val typeManager = FileTypeManagerEx.getInstance()
    // JSON is accepted first, and a file that is neither JSON nor YAML is rejected. YAML passes
    // only when it is not a Kubernetes manifest.
    return when {
      typeManager.isFileOfType(vfsFile, JsonFileType.INSTANCE) -> true
      !vfsFile.isYamlFile() -> false
      else -> !(file as? YAMLFile).isKubernetesYaml()
    }
  }
}
