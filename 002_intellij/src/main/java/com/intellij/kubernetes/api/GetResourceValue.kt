package com.intellij.kubernetes.api

import io.kubernetes.client.common.KubernetesListObject

/** Retrieves the resource value for the entity */
internal suspend fun KubernetesApiModel.getResourceValue(entity: KubernetesEntity): List<Any> {
  // Throws ClassCastException if list returns something other than a KubernetesListObject for this
  // entity.
  val list = list(entity) as KubernetesListObject
  return list.items
}
