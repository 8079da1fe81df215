/*
 * A singleton mapping type whose arbitrary keys hold labels, and whose values may be empty.
 */
package com.intellij.kubernetes.model

object KubernetesLabelContainer : GenericKubernetesModelDefinition("object", null) {
  init {
    addAnyNameFeature(KubernetesLabelType, false)
    features[0].withEmptyValueAllowed(true)
  }
}
