package com.intellij.kubernetes.helm.chart

import com.intellij.openapi.vfs.VirtualFile

/**
 * The parameters a Helm command gets for a chart: its values files (`--values`) and the values
 * text, one `key=value` a line (`--set`).
 */
data class EffectiveHelmParameters(val valuesFiles: List<VirtualFile>, val values: String?) {
  companion object {
    val EMPTY_PARAMETERS = EffectiveHelmParameters(emptyList(), null)
  }
}
