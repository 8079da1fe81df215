/*
 * Resource set for a custom resource whose scope string is not recognized, so every list, read,
 * describe and delete call fails at once with UnrecognizedScope naming that scope.
 */
package com.intellij.kubernetes.api

class ScopedCustomResource(
  model: KubernetesApiModel,
  entity: KubernetesEntity<KubernetesCustomResource, KubernetesCustomResourceList>,
  private val scope: String
) : KubernetesApiModelBase.AbstractResources<KubernetesCustomResource, KubernetesCustomResourceList>(entity) {

  override suspend fun doList(): KubernetesCustomResourceList? {
    throw UnrecognizedScope()
  }

  override suspend fun doRead(resource: KubernetesCustomResource): String? {
    throw UnrecognizedScope()
  }

  override suspend fun doDescribe(resource: KubernetesCustomResource): String? {
    throw UnrecognizedScope()
  }

  override suspend fun doDelete(resource: KubernetesCustomResource): String? {
    throw UnrecognizedScope()
  }

  /**
   * Inner so that the message can read the enclosing scope value.
   */
  inner class UnrecognizedScope : IllegalStateException("Scope '${scope}' is not recognized")

}
