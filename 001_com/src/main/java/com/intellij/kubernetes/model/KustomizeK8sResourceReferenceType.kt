/*
 * Completes and validates Kustomize paths that must name Kubernetes resource YAML files, and also
 * directories when acceptDirectories is set. Completion offers every directory plus YAML files
 * whose first document declares a resource other than the Kustomization. Validation resolves the
 * text against the current file's directory and requires a Kubernetes YAML file or, if allowed, a
 * directory.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType.GENERIC_ERROR
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.KubernetesModelAccessor
import com.intellij.kubernetes.getDeclaredResourceId
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.isKubernetesYaml
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLScalar

internal open class KustomizeK8sResourceReferenceType(typeName: String, specInfo: ModelData.SpecInfo?, private val acceptDirectories: Boolean)
  : GenericFileReferenceType(typeName, specInfo) {

  /**
   * Defaults to rejecting directories as validation targets.
   */
  constructor(typeName: String, specInfo: ModelData.SpecInfo?) : this(typeName, specInfo, false)

  override fun getFileFilter(element: YAMLScalar) =
    object : Condition<PsiFileSystemItem> {
      override fun value(candidate: PsiFileSystemItem): Boolean {
        // Directories are offered whatever acceptDirectories says, so completion can walk into
        // them.
        return candidate is PsiDirectory || candidate.isNonKustomizationK8sFile()
      }
    }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val psiMgr = PsiManager.getInstance(scalarValue.project)

    val bufferFile = scalarValue.getVfsFile()
    val sourceFile = bufferFile?.parent?.findFileByRelativePath(scalarValue.getEffectiveText())
    val psiItem: PsiFileSystemItem? = when {
      sourceFile == null -> null
      // Directory lookup comes first, and a plain file falls back to findFile.
      acceptDirectories -> psiMgr.findDirectory(sourceFile) ?: psiMgr.findFile(sourceFile)
      else -> psiMgr.findFile(sourceFile)
    }
    // Without acceptDirectories a directory reaches the file check, fails it and is reported, as
    // is a null psiItem.
    if (!acceptDirectories || psiItem !is PsiDirectory) {
      if (!(psiItem as? PsiFile).isKubernetesYaml()) {
        holder.registerProblem(scalarValue, "A path to a YAML Kubernetes resource file is expected here", GENERIC_ERROR)
      }
    }
  }

  // a YAML file whose first document declares a resource other than the Kustomization itself
  private fun PsiFileSystemItem.isNonKustomizationK8sFile(): Boolean {
    val yamlFile = this as? YAMLFile ?: return false
    val resourceId = yamlFile.documents?.firstOrNull().getDeclaredResourceId() ?: return false
    // Only the first document counts, so a file that declares the Kustomization there is excluded
    // from completion.
    return resourceId != KubernetesModelAccessor.getInstance(yamlFile.project).model.kustomizationResourceId
  }
}
