/*
 * Identifies a Kubernetes resource type by group, version and kind, with value equality so it can
 * key maps. Its factories parse apiVersion strings or fall back to sentinel identities.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.composeApiVersion
import com.intellij.kubernetes.model.openapi.GroupVersionKind

private const val UNDEFINED_RESOURCE_KIND = "_UndefinedResource"

class ResourceIdentity(val group: String, val version: String, val kind: String) {

  val apiVersion
    get() = composeApiVersion(group, version)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Requires an exact class match, then compares all three fields, consistent with hashCode.
    if (javaClass != other?.javaClass) return false

    other as ResourceIdentity

    if (group != other.group) return false
    if (version != other.version) return false
    if (kind != other.kind) return false

    return true
  }

  override fun hashCode(): Int {
    var result = group.hashCode()
    result = 31 * result + version.hashCode()
    result = 31 * result + kind.hashCode()
    return result
  }

  /**
   * Core-group ids omit the group: apps/v1/Deployment versus v1/Pod.
   */
  override fun toString(): String = if (group.isNotEmpty()) "$group/$version/$kind" else "$version/$kind"

  companion object {
    val UNDEFINED = ResourceIdentity("", "", UNDEFINED_RESOURCE_KIND)

    /** The `v1` `List` of resources, whose `items` hold whole resources. */
    val LIST_ID = ResourceIdentity("", "v1", "List")

    fun create(apiVersion: String, kind: String): ResourceIdentity {
      // "apps/v1" yields group apps and version v1, "v1" yields the core group, and more than one
      // slash yields UNDEFINED.
      val parts = apiVersion.split('/')
      if (parts.size == 1) return ResourceIdentity("", parts[0], kind)
      if (parts.size == 2) return ResourceIdentity(parts[0], parts[1], kind)
      return UNDEFINED
    }

    fun create(gvk: GroupVersionKind): ResourceIdentity = ResourceIdentity(gvk.group, gvk.version, gvk.kind)

    /**
     * Uses the same sentinel kind as UNDEFINED, so an apiVersion with more than one slash returns
     * UNDEFINED itself.
     */
    fun createUnknown(apiVersion: String) = create(apiVersion, UNDEFINED_RESOURCE_KIND)
  }
}
