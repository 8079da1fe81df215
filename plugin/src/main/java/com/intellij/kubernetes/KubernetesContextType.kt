/*
 * Defines a live-template context that is active only in YAML files, at a position inside a
 * document that has no existing top-level mapping content.
 */
package com.intellij.kubernetes

import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.psi.PsiFile
import org.jetbrains.annotations.NonNls
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

internal class KubernetesContextType : TemplateContextType(KUBERNETES_RESOURCE, KubernetesBundle.message("Kubernetes.template.context.type")) {
  override fun isInContext(file: PsiFile, offset: Int): Boolean {
    // No completion within existing K8s entities
    if (file !is YAMLFile) {
      return false
    }
    // An offset that hits no element, such as one past the end, is not a valid context.
    val element = file.findElementAt(offset) ?: return false
    val document = element.getTypedAncestorOrSelf(YAMLDocument::class.java) ?: return false
    // An empty document or a top-level mapping with no entries passes this check, while a mapping
    // holding "kind: Pod" fails it. A scalar top-level value also passes.
    if (document.topLevelValue is YAMLMapping && (document.topLevelValue as? YAMLMapping)?.keyValues?.isEmpty() != true) {
      return false
    }

    return true
  }

  companion object {
    @NonNls private const val KUBERNETES_RESOURCE = "KUBERNETES_RESOURCE"
  }
}
