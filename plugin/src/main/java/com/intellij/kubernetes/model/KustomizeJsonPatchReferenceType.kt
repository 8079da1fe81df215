/*
 * Reference type for Kustomize JSON patch file paths. Its file filter lets through directories and
 * files that isJsonOrNonK8sFile accepts. Validation resolves the scalar's text against the folder
 * of the file that contains it. It then reports a generic error when the resolved target fails
 * that same check.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.isJsonOrNonK8sFile
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

internal class KustomizeJsonPatchReferenceType(typeName: String, specInfo: ModelData.SpecInfo?) : GenericFileReferenceType(typeName, specInfo) {

  override fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> {
    // Directories pass the filter so that paths through subfolders stay reachable.
    return Condition<PsiFileSystemItem>() {fs ->
      val file = fs is PsiDirectory || isJsonOrNonK8sFile(fs as? PsiFile)
      return@Condition file
    }
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val vfsFile = scalarValue.getVfsFile()
    val basePath = vfsFile?.parent
    // The path is relative to the folder of the file holding the scalar. For example, patch.json
    // written in overlays/kustomization.yaml resolves to overlays/patch.json. Any null in this
    // chain leaves targetFile null.
    val baseResolved = basePath?.findFileByRelativePath(scalarValue.getEffectiveText())
    val targetFile = baseResolved?.let { PsiManager.getInstance(scalarValue.project).findFile(it) }
    // Called on a possibly null file; an unresolved path counts as "not JSON" only if
    // isJsonOrNonK8sFile returns false for null.
    if (!isJsonOrNonK8sFile(targetFile)) {
      holder.registerProblem(scalarValue, KubernetesBundle.message("KubernetesModelDefinition.json.file.expected.error"),
                             ProblemHighlightType.GENERIC_ERROR)
    }
  }


}
