/*
 * Exception holding a context name, two kubeconfig paths and the entity whose singularKey appears
 * in its message.
 */
package com.intellij.kubernetes.api

class KubernetesContextsNameResolvingException(
  val contextName: String,
  val oldContextPath: String,
  val newContextPath: String,
  val entity: KubeConfigEntity
) : IllegalStateException(
  "Cannot find '${entity.singularKey}' entity for '${contextName}' defined in kubeconfig files: $oldContextPath and $newContextPath"
)
