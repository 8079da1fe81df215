/*
 * A spec name with an optional version. The common list is always "special" with no version,
 * followed by "kustomize" versioned by the enum constant's name, such as "EMBEDDED".
 */
package com.intellij.kubernetes.model

data class EmbeddedSpecInfo(val name: String, val version: String?) {
  companion object {
    fun getListOfCommonSpecs(kustomizeVersion: EmbeddedKustomizeVersion): List<EmbeddedSpecInfo> {
      return listOf(
        EmbeddedSpecInfo("special", null),
        getKustomizeSpecInfo(kustomizeVersion)
      )
    }

    private fun getKustomizeSpecInfo(version: EmbeddedKustomizeVersion) = EmbeddedSpecInfo("kustomize", version.name)
  }
}
