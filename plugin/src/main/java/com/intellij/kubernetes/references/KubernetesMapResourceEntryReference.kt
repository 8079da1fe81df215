package com.intellij.kubernetes.references

import com.intellij.psi.PsiReference

/**
 * Reference to one entry of a map resource (the key of a ConfigMap or a Secret).
 */
interface KubernetesMapResourceEntryReference : PsiReference {
  val mapEntryInfo: MapEntryInfo?

  /**
   * The entry [key] of the map resource described by [resourceInfo].
   */
  data class MapEntryInfo(val resourceInfo: KubernetesResourceReference.ResourceInfo, val key: String)
}
