/*
 * Identifies an embedded spec by name and optional version; the Kustomize factory uses the enum
 * constant's name as version.
 */
package com.intellij.kubernetes.model

data class EmbeddedSpecInfo(val name: String, val version: String?) {

  companion object {

    fun getKustomizeSpecInfo(version: EmbeddedKustomizeVersion) = EmbeddedSpecInfo("kustomize", version.name)
  }
}
