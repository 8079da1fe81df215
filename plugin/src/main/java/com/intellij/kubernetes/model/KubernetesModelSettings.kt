/*
 * Holds a main API version with embedded and external spec lists; the one-argument form leaves
 * both lists empty.
 */
package com.intellij.kubernetes.model

data class KubernetesModelSettings(
  val mainApiVersion: String,
  val embeddedSpecs: List<EmbeddedSpecInfo>,
  val externalSpecs: List<ExternalSpecInfo>) {

  constructor(mainApiVersion: String) : this(mainApiVersion, emptyList(), emptyList())
}
