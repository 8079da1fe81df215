/*
 * Kustomize variants; their order matters, because the default is the last entry.
 */
package com.intellij.kubernetes.model

enum class EmbeddedKustomizeVersion {
  EMBEDDED,
  STANDALONE,
}
