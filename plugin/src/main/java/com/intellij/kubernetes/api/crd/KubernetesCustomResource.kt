/*
 * Holds a generic custom resource in the shape Gson maps it to. apiVersion, kind and metadata are
 * stored as nullable properties, and the KubernetesObject getters assert with !! that they are
 * set. The spec is kept as an untyped map that defaults to empty. Equality, hashing and the
 * indented string form all use the same four fields.
 */
package com.intellij.kubernetes.api.crd

import com.google.gson.annotations.SerializedName
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1ObjectMeta
import java.util.Objects

class KubernetesCustomResource : KubernetesObject {

  @SerializedName("apiVersion")
  @get:JvmName("getNullableApiVersion")
  @set:JvmName("setApiVersion")
  var nullableApiVersion: String? = null

  override fun getApiVersion(): String =
    nullableApiVersion!!

  @SerializedName("kind")
  @get:JvmName("getNullableKind")
  @set:JvmName("setKind")
  var nullableKind: String? = null

  override fun getKind(): String =
    nullableKind!!

  @SerializedName("metadata")
  @get:JvmName("getNullableMetadata")
  @set:JvmName("setMetadata")
  var nullableMetadata: V1ObjectMeta? = null

  override fun getMetadata(): V1ObjectMeta =
    nullableMetadata!!

  @SerializedName("spec")
  var spec: Map<String, Any> = emptyMap()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as KubernetesCustomResource
    return nullableApiVersion == other.nullableApiVersion
           && nullableKind == other.nullableKind
           && nullableMetadata == other.nullableMetadata
           && spec == other.spec
  }

  override fun hashCode(): Int {
    return Objects.hash(nullableApiVersion, nullableKind, nullableMetadata, spec)
  }

  override fun toString(): String {
    return """KubernetesCustomResource {
    |  apiVersion: $nullableApiVersion
    |  kind: $nullableKind
    |  metadata: $nullableMetadata
    |  spec: ${spec.toString().replace("\n", "\n  ")}
    |}""".trimMargin()
  }
}
