/*
 * Resolves a kustomization scalar as a path relative to the folder of the YAML file holding it,
 * and offers directories and non-kustomization Kubernetes files in completion. validateScalarValue
 * reports an error when the target is not Kubernetes YAML. A directory passes only when
 * acceptDirectories is set.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.isKubernetesYaml
import com.intellij.kubernetes.isNonKustomizationK8sFile
import com.intellij.kubernetes.getVfsFile
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Mark a YAML field as a reference to a Kubernetes yaml-file, used in kustomization.yaml files
 */
open class KustomizeK8sResourceReferenceType(typeName: String,
                                             specInfo: ModelData.SpecInfo?,
                                             private val acceptDirectories: Boolean)
  : GenericFileReferenceType(typeName, specInfo) {

  /**
   * Callers that give no flag get a type that rejects directories.
   */
  constructor(typeName: String, specInfo: ModelData.SpecInfo?) : this(typeName, specInfo, false)

  override fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> {
    // Directories pass this filter whatever acceptDirectories is, even though validation rejects
    // them when the flag is false.
    return Condition { it is PsiDirectory || isNonKustomizationK8sFile(it) }
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val psiManager = PsiManager.getInstance(scalarValue.project)
    // A scalar with no backing file or a path that does not exist leaves rootFile null, and the
    // null is carried through to isKubernetesYaml.
    val rootFile = scalarValue.getVfsFile()?.parent?.findFileByRelativePath(scalarValue.getEffectiveText())
    // findDirectory is tried first only when directories are allowed; for a plain file it finds
    // nothing, so findFile is used. With the flag on, "base" naming a folder ends validation on
    // the next line.
    val targetFile = rootFile?.let {
      (if (acceptDirectories) psiManager.findDirectory(it) else null) ?: psiManager.findFile(it)
    }
    if (acceptDirectories && targetFile is PsiDirectory) return

    // A directory found while the flag is off fails the PsiFile cast and is checked as null.
    if (!isKubernetesYaml(targetFile as? PsiFile)) {
      holder.registerProblem(scalarValue,
                             KubernetesBundle.message("KubernetesModelDefinition.yaml.file.expected.error"),
                             ProblemHighlightType.GENERIC_ERROR)
    }
  }
}
