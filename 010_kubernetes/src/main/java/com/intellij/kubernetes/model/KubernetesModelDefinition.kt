package com.intellij.kubernetes.model

interface KubernetesModelDefinition {
  /**
   * Null for definitions built without spec information, such as KubernetesLabelContainer.
   */
  val specInfo: ModelData.SpecInfo?

  val applicableResources: Set<ResourceIdentity>
}
