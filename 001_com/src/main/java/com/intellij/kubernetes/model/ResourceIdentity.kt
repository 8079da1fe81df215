/*
 * Names a Kubernetes resource by group, version and kind. It serves as a map key and as the basis
 * of schema file names, and equality and hashing use all three fields.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.composeApiVersion
import com.intellij.kubernetes.model.swagger20.GroupVersionKind

class ResourceIdentity(val group: String, val version: String, val kind: String) {

  val apiVersion: String
    get() = group.composeApiVersion(version)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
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
   * An empty group is left out, e.g. "v1/Pod".
   */
  override fun toString(): String = if (group.isNotEmpty()) "$group/$version/$kind" else "$version/$kind"

  companion object {
    val UNDEFINED = ResourceIdentity("", "", "_UndefinedResource")

    fun create(apiVersion: String, kind: String): ResourceIdentity {
      // "apps/v1" gives group apps and version v1, and "v1" gives the empty core group. Three or
      // more parts give UNDEFINED, and an empty string gives an empty version.
      val parts = apiVersion.split('/')
      return when (parts.size) {
        1 -> ResourceIdentity("", parts[0], kind)
        2 -> ResourceIdentity(parts[0], parts[1], kind)
        else -> UNDEFINED
      }
    }

    fun create(gvk: GroupVersionKind) : ResourceIdentity = ResourceIdentity(gvk.group, gvk.version, gvk.kind)

    fun createUnknown(apiVersion: String) : ResourceIdentity = create(apiVersion, "_UndefinedResource")
  }
}
