/*
 * Enumerates the two embedded Kustomize schema versions, V2 and V3.
 */
package com.intellij.kubernetes.model

enum class EmbeddedKustomizeVersion {
  V2, V3;
}
