/*
 * Checks a YAML scalar that names a directory, resolving its text against the folder of the file
 * that contains the scalar. If the path is judged local but no directory is found there, an error
 * is registered on the whole scalar.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

internal class KustomizeBasesReferenceType(typeName: String, specInfo: ModelData.SpecInfo?) : GenericDirectoryReferenceType(typeName, specInfo) {
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val effectiveText = scalarValue.getEffectiveText()
    // Values that isSurelyLocalPath rejects are skipped, so they never get an error here.
    if (!isSurelyLocalPath(effectiveText)) return
    val vfsFile = scalarValue.getVfsFile()
    val basePath = vfsFile?.parent
    val baseResolved = basePath?.findFileByRelativePath(effectiveText)
    // findDirectory yields null when the path resolves to a plain file, so that case is reported
    // like a missing path.
    val targetDirectory = baseResolved?.let { PsiManager.getInstance(scalarValue.project).findDirectory(it) }
    // Any null earlier in the chain also ends here as an error, such as a scalar with no backing
    // file or a path that does not resolve.
    if (targetDirectory == null) {
      holder.registerProblem(scalarValue, KubernetesBundle.message("KubernetesModelDefinition.directory.not.exist.error"),
                             ProblemHighlightType.GENERIC_ERROR)
    }
  }
}
