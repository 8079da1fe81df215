/*
 * Checks Kustomize base paths that contain "." or ".." segments, reporting an error unless the
 * path resolves to an existing directory relative to the containing file's folder.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

class KustomizeBasesReferenceType(typeName: String, specInfo: ModelData.SpecInfo?) :
  GenericDirectoryReferenceType(typeName, specInfo) {

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val path = scalarValue.getEffectiveText()
    // "../base" splits to ["..", "base"] and is checked; "base/prod" has no relative segment and
    // is not checked here.
    if (path.split('/', '\\').let { it.contains("..") || it.contains(".") }) {
      // paths with relative segments are resolved against the directory of the containing file
      val directory = scalarValue.getVfsFile()?.parent?.findFileByRelativePath(path)?.let {
        PsiManager.getInstance(scalarValue.project).findDirectory(it)
      }
      // This is also null when the file has no virtual file or the path names a regular file.
      if (directory == null) {
        holder.registerProblem(scalarValue, "The directory doesn't exist", ProblemHighlightType.GENERIC_ERROR)
      }
    }
  }
}
