/*
 * Treats a kustomization scalar as a path to a patch file, either a non-kustomization Kubernetes
 * resource (strategic merge) or a JSON patch. Completion and validation use the same two
 * predicates, so the files offered match those accepted. The path is resolved against the folder
 * of the file holding the scalar.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.isJsonOrNonK8sFile
import com.intellij.kubernetes.isNonKustomizationK8sFile
import com.intellij.kubernetes.getVfsFile
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Mark a YAML field as a reference to either a Strategic Merge patch or a JSON patch
 */
class KustomizePatchStrategicMergeOrJsonReferenceType(typeName: String, specInfo: ModelData.SpecInfo?)
  : GenericFileReferenceType(typeName, specInfo), KustomizePatchStrategicMergeReferenceMarker {

  override fun getFileFilter(element: YAMLScalar) =
    Condition<PsiFileSystemItem> { isNonKustomizationK8sFile(it) || isJsonOrNonK8sFile(it as? PsiFile) }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val psiManager = PsiManager.getInstance(scalarValue.project)
    // If the scalar has no backing file or the path is missing, the result is null and the null
    // goes to both checks.
    val rootFile = scalarValue.getVfsFile()?.parent?.findFileByRelativePath(scalarValue.getEffectiveText())
    // Only findFile is used, so a path naming a directory gives a null target.
    val targetFile = rootFile?.let { psiManager.findFile(it) }

    // The value is an error only when it fails both checks; either kind of file is enough.
    if (!isNonKustomizationK8sFile(targetFile) && !isJsonOrNonK8sFile(targetFile)) {
      holder.registerProblem(scalarValue,
                             KubernetesBundle.message("KubernetesModelDefinition.yaml.k8sResourceOrJsonPatch.expected.error"),
                             ProblemHighlightType.GENERIC_ERROR)
    }
  }
}
