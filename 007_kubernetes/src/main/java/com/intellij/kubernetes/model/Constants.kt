/*
 * Holds schema version lists, CRD spec versions and internal spec file names.
 */
package com.intellij.kubernetes.model

val EMBEDDED_SPEC_VERSIONS: Array<String> = arrayOf(
  "1.26",
  "1.27",
  "1.28",
  "1.29",
  "1.30",
  "1.31",
  "1.32",
  "1.33",
  "1.34",
)
/**
 * Takes the last array entry, currently "1.34", so appending a version changes the default.
 */
val DEFAULT_K8S_VERSION: String = EMBEDDED_SPEC_VERSIONS.last()

val EMBEDDED_CRD_SPECS = mapOf(
  "gateway-api" to "1.3",
  "istio" to "1.26",
)

internal val INTERNAL_SPECS = listOf("special.json", "kustomize.json")
