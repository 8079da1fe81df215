/*
 * Holds a list of custom resources as Gson reads it, each field matched by its SerializedName key.
 * The Kotlin properties store the possibly null values, and the overrides of the client's list
 * interface return them; equals, hashCode and toString use the same four fields.
 */
package com.intellij.kubernetes.api.crd

import com.google.gson.annotations.SerializedName
import com.intellij.kubernetes.util.toString
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.openapi.models.V1ListMeta
import java.util.Objects

/**
 * Setters are private, so the values come from the deserializer only.
 */
class KubernetesCustomResourceList : KubernetesListObject {
  /**
   * The getter is renamed because the default Kotlin name getApiVersion would clash on the JVM
   * with the override below.
   */
  @SerializedName("apiVersion")
  @get:JvmName("getListApiVersion")
  var apiVersion: String? = null
    private set

  override fun getApiVersion(): String? = apiVersion

  /**
   * A document without an items key leaves this empty list in place.
   */
  @SerializedName("items")
  @get:JvmName("getItemList")
  var items: List<KubernetesCustomResource> = emptyList()
    private set

  override fun getItems(): List<KubernetesCustomResource> = items

  @SerializedName("kind")
  @get:JvmName("getListKind")
  var kind: String? = null
    private set

  override fun getKind(): String? = kind

  @SerializedName("metadata")
  @get:JvmName("getListMetadata")
  var metadata: V1ListMeta? = null
    private set

  override fun getMetadata(): V1ListMeta? = metadata

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as KubernetesCustomResourceList
    // Items compare in order, each through KubernetesCustomResource.equals.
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
