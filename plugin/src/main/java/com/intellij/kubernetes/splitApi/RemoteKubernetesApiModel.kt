/*
 * Converts entity kinds and Kubernetes objects to and from serializable wrappers: a kind travels
 * as its kind value and is looked up again by it, while an object becomes a JSON string and is
 * read back into a class taken from an entity or a reified type.
 */
package com.intellij.kubernetes.splitApi

import com.google.gson.reflect.TypeToken
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.JSON

/**
 * Inverse of KubernetesEntity.serialize below: finds the entity again by its kind value.
 */
fun KubernetesEntityKind.toEntityOrNull() = KubernetesEntity.findByKind(kind)

fun KubernetesEntity<*,*>.serialize(): KubernetesEntityKind {
  return KubernetesEntityKind(kind)
}

fun KubernetesObject.serialize(): SerializedKubernetesObject {
  val serialised = JSON().serialize(this)
  return SerializedKubernetesObject(serialised)
}

@Suppress("UNCHECKED_CAST")
fun <T: KubernetesObject> SerializedKubernetesObject.deserializeWithEntity(entity: KubernetesEntity<T, *>): T {
  // The target class comes from the entity's type, not from T.
  val type = TypeToken.getParameterized(entity.type.java).type
  // T is erased here, so this cast is unchecked; a mismatched object only fails where the caller
  // uses it as T.
  return JSON().deserialize<Any>(value, type) as T
}

/**
 * T is reified, so the cast is checked and throws here on mismatch.
 */
inline fun <reified T: KubernetesObject> SerializedKubernetesObject.deserialize(): T {
  val type = TypeToken.getParameterized(T::class.java).type
  return JSON().deserialize<Any>(value, type) as T
}
