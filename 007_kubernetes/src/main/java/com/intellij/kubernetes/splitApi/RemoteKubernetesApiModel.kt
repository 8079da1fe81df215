/*
 * Converts Kubernetes entities to kind wrappers and objects to JSON strings, and back again, using
 * the client library's Gson-based JSON helper.
 */
package com.intellij.kubernetes.splitApi

import com.google.gson.reflect.TypeToken
import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.JSON

/**
 * Looks up the entity whose kind matches the wrapped value.
 */
fun KubernetesEntityKind.toEntityOrNull() = KubernetesEntity.findByKind(this.value)

fun KubernetesEntity<*, *>.serialize(): KubernetesEntityKind {
  return KubernetesEntityKind(this.kind)
}

fun KubernetesObject.serialize(): SerializedKubernetesObject {
  val jsonString = JSON.serialize(this)
  return SerializedKubernetesObject(jsonString)
}

/**
 * The target class comes from entity.type, and the final cast to T is unchecked.
 */
fun <T : KubernetesObject> SerializedKubernetesObject.deserializeWithEntity(entity: KubernetesEntity<T, *>): T {
  val objectTypeName = TypeToken.getParameterized(entity.type.java).type
  return JSON.deserialize<Any?>(value, objectTypeName) as T
}

inline fun <reified T : KubernetesObject> SerializedKubernetesObject.deserialize(): T {
  val objectTypeName = TypeToken.getParameterized(T::class.java).type
  return JSON.deserialize<Any?>(value, objectTypeName) as T
}
