/*
 * Enumerates the Kubernetes highlighting categories and pairs each localized settings label with
 * its text attributes key, which together form a color-settings descriptor.
 */
package com.intellij.kubernetes.highlighting

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.options.colors.AttributesDescriptor
import org.jetbrains.annotations.Nls

/**
 * The bundle messages for all four labels are resolved when the enum class initializes.
 */
enum class KubernetesAnnotatorColor(@Nls val description: String, val textAttributeKey: TextAttributesKey) {
  NUMBER(KubernetesBundle.message("Kubernetes.color.scheme.settings.numbers.entry.name"), KubernetesTextAttributeKeys.NUMBER),
  BOOLEAN(KubernetesBundle.message("Kubernetes.color.scheme.settings.booleans.entry.name"), KubernetesTextAttributeKeys.BOOLEAN),
  GVK(KubernetesBundle.message("Kubernetes.color.scheme.settings.gvk.entry.name"), KubernetesTextAttributeKeys.GVK),
  ENUM(KubernetesBundle.message("Kubernetes.color.scheme.settings.enums.entry.name"), KubernetesTextAttributeKeys.ENUM),
  ;

  /**
   * Built on first access and then reused, so each constant has exactly one descriptor.
   */
  val descriptor: AttributesDescriptor by lazy { AttributesDescriptor(description, textAttributeKey) }
}
