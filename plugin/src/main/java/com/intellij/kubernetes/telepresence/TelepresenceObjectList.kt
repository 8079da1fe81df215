/*
 * Presents parsed interceptions as a Kubernetes list object; the private constructor leaves empty
 * and wrap as the only factories.
 */
package com.intellij.kubernetes.telepresence

import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.openapi.models.V1ListMeta

/**
 * The list of Telepresence interceptions, as the list type of [com.intellij.kubernetes.api.KubernetesEntity.TelepresenceInterception].
 */
class TelepresenceObjectList private constructor(private val interceptions: List<TelepresenceObject>) : KubernetesListObject {

  override fun getMetadata(): V1ListMeta = V1ListMeta()

  override fun getItems(): List<TelepresenceObject> = interceptions

  override fun getApiVersion(): String = "1.0.0"

  /**
   * The interception kind with "List" appended, as list kinds are named in Kubernetes.
   */
  override fun getKind(): String = TelepresenceObject.SYNTHETIC_KIND + "List"

  companion object {
    fun empty(): TelepresenceObjectList = TelepresenceObjectList(emptyList())

    fun wrap(interceptions: List<TelepresenceObject>): TelepresenceObjectList = TelepresenceObjectList(interceptions)
  }
}
