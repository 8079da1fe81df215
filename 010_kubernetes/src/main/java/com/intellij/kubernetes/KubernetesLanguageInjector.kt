/*
 * Makes YAML scalars injection hosts and asks the project's Kubernetes model for each scalar's
 * value meta type. When that meta type is a KubernetesInjectionHostMixin and it names a language,
 * the scalar's value range is injected with that language. Scalars that fail either check get
 * nothing injected.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.model.KubernetesInjectionHostMixin
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLBlockScalar
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Injects languages into YAML scalars of Kubernetes documents.
 * See [KubernetesInjectionHostMixin], it decides which language is injected
 * into the respective element.
 */
class KubernetesLanguageInjector : MultiHostInjector {

  override fun elementsToInjectIn(): List<Class<out PsiElement>> {
    return mutableListOf(YAMLScalar::class.java)
  }

  override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
    if (context !is YAMLScalar) return

    val project = context.project
    val modelAccessor = KubernetesModelAccessor.getInstance(project)
    val metaTypeProvider = modelAccessor.metaTypeProvider
    val valueMetaType = metaTypeProvider.getValueMetaType(context)
    val metaType = valueMetaType?.metaType
    val mixin = metaType as? KubernetesInjectionHostMixin ?: return
    val language = mixin.getLanguage(context) ?: return

    // The containing file is marked with YAMLBlockScalar.FORCE_KEEP_CHOMPING before every
    // injection, and nothing in this class clears the mark.
    context.containingFile
      .putUserData(YAMLBlockScalar.FORCE_KEEP_CHOMPING, true)
    // There is no prefix or suffix, so the injected text is exactly the value range that the
    // scalar's element manipulator reports.
    registrar.startInjecting(language)
      .addPlace("", "", context, ElementManipulators.getValueTextRange(context))
      .doneInjecting()
  }

}
