package com.intellij.kubernetes.model

import com.intellij.docker.composeFile.DockerImageReferenceType
import com.intellij.psi.PsiReference
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * This type adds support for Docker image reference inspection for Kubernetes YAMLs.
 */
class KubernetesDockerImageReferenceType(typeName: String, specInfo: ModelData.SpecInfo) : DockerImageReferenceType(typeName) {
  init {
    displayName = "string"
  }

  /**
   * Values containing template-language fragments yield no references, since the real image name
   * is known only after rendering.
   */
  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<out PsiReference?> {
    // templated values are not resolved as image references
    if (PsiTreeUtil.findChildOfType(valueScalar, OuterLanguageElement::class.java) != null) return emptyArray()
    return super.getReferencesFromValue(valueScalar)
  }

}
