package com.intellij.kubernetes.api.config

/**
 * Thrown when merging kubeconfig files finds two different definitions of the same entity.
 */
class KubernetesConflictingContextEntitiesFoundException(
  val entityName: String,
  val oldContextPath: String,
  val newContextPath: String,
  val entity: String
) : KubernetesInvalidKubeConfigException("Conflicting '$entity' entity '$entityName' found in kubeconfig files: $oldContextPath and $newContextPath", newContextPath)
