package com.intellij.kubernetes.highlighting

import com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey

/**
 * The colours of Kubernetes values in manifests, one key per kind of value.
 */
object KubernetesTextAttributeKeys {
  val NUMBER = createTextAttributesKey("KUBERNETES_NUMBER")
  val BOOLEAN = createTextAttributesKey("KUBERNETES_BOOLEAN")
  val GVK = createTextAttributesKey("KUBERNETES_GVK")
  val ENUM = createTextAttributesKey("KUBERNETES_ENUM")
}
