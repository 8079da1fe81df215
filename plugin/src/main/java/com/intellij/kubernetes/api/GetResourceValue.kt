/*
 * Lists the entity's resources and returns their items typed as the entity's object type.
 */
package com.intellij.kubernetes.api

import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

/** Retrieves the resource value for the entity */
internal suspend fun <T : KubernetesObject, L : KubernetesListObject> KubernetesApiModel.getResourceValue(entity: KubernetesEntity<T, L>): List<T> {
  val list = list(entity) as KubernetesListObject
  // The cast is unchecked, so a wrong item type fails only where elements are used.
  @Suppress("UNCHECKED_CAST")
  return list.items as List<T>
}
