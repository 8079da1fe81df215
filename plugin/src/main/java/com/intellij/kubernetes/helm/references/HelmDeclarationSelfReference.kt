package com.intellij.kubernetes.helm.references

import com.intellij.kubernetes.helm.model.HelmResolveTarget
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Points at the scalar itself: the scalar declares the Helm object of [resolveTarget] (a werf image
 * name), so its usages are those of that object.
 */
class HelmDeclarationSelfReference(element: YAMLScalar, override val resolveTarget: HelmResolveTarget) :
  PsiReferenceBase.Immediate<YAMLScalar>(element, getTextRange(element), element), HelmValueReference
