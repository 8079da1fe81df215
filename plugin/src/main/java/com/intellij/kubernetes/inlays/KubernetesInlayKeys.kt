package com.intellij.kubernetes.inlays

import com.intellij.openapi.editor.colors.TextAttributesKey

/** The colours of the status inlays: failures, successes and the rest, by their external names. */
object KubernetesInlayKeys {
  val ERROR: TextAttributesKey = TextAttributesKey.createTextAttributesKey("KUBERNETES_INLAY_ERROR")
  val SUCCESS: TextAttributesKey = TextAttributesKey.createTextAttributesKey("KUBERNETES_INLAY_SUCCESS")
  val OTHER: TextAttributesKey = TextAttributesKey.createTextAttributesKey("KUBERNETES_INLAY_OTHER")
}
