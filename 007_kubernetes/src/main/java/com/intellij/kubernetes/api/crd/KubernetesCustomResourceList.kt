package com.intellij.kubernetes.api.crd

import com.google.gson.annotations.SerializedName
import com.intellij.kubernetes.util.toString
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.openapi.models.V1ListMeta
import java.util.Objects

/**
 * Setters are private, so the values come from the deserializer only.
 */
internal class KubernetesCustomResourceList : KubernetesListObject {
  @SerializedName("apiVersion")
  var apiVersion: String? = null
    private set

  @SerializedName("items")
  override var items: List<KubernetesCustomResource> = emptyList()
    private set

  @SerializedName("kind")
  var kind: String? = null
    private set

  @SerializedName("metadata")
  override var metadata: V1ListMeta? = null
    private set

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as KubernetesCustomResourceList
    return apiVersion == other.apiVersion
           && items == other.items
           && kind == other.kind
           && metadata == other.metadata
  }

  override fun hashCode(): Int = Objects.hash(apiVersion, items, kind, metadata)

  /**
   * Uses the shared helper for the named field list.
   */
  override fun toString(): String =
    toString(
      "apiVersion" to apiVersion,
      "items" to items,
      "kind" to kind,
      "metadata" to metadata
    )
}
