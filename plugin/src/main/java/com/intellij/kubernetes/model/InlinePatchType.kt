package com.intellij.kubernetes.model

/**
 * Distinguishes strategic-merge inline patches from JSON 6902 inline patches.
 */
enum class InlinePatchType {
  STRATEGIC_MERGE,
  JSON6902
}
