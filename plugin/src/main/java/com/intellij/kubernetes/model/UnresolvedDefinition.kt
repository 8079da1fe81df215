/*
 * A generic model definition for an unresolved type; it adds only an unstructured any-name
 * feature.
 */
package com.intellij.kubernetes.model

internal class UnresolvedDefinition(typeName: String, specInfo: ModelData.SpecInfo) : GenericKubernetesModelDefinition(typeName, specInfo) {

  init {
    addUnstructuredAnyNameFeature()
  }
}
