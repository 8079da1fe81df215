/*
 * Maps a namespace list to names in list order; an empty list yields an empty list, and missing
 * metadata or name throws NullPointerException.
 */
package com.intellij.kubernetes.client.model

import io.kubernetes.client.openapi.models.V1NamespaceList

private class NamespaceNamesMapper(private val onSuccess: (List<String>) -> Unit) : (V1NamespaceList) -> Unit {

  override fun invoke(namespaces: V1NamespaceList) {
    onSuccess(namespaces.items.map { it.metadata!!.name!!})
  }

}
