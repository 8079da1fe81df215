/*
 * Keeps a set of favorite namespaces as application-wide state stored in other.xml. The property
 * reads the current state, and each write swaps in a new State.
 */
package com.intellij.kubernetes.api

import com.intellij.openapi.components.SerializablePersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

@Service(Service.Level.APP)
@com.intellij.openapi.components.State(name = "KubernetesApiPersistence", storages = [Storage("other.xml")])
internal class KubernetesApiGlobalPersistence
  : SerializablePersistentStateComponent<KubernetesApiGlobalPersistence.State>(State()) {

  // The default is an empty set, so there are no favorites until one is set.
  data class State(@JvmField val favoriteNamespaces: Set<String> = emptySet())

  companion object {

    @JvmStatic
    fun getInstance(): KubernetesApiGlobalPersistence = service()
  }

  var favoriteNamespaces: Set<String>
    get() = state.favoriteNamespaces
    set(value) {
      // Replaces the whole set with the given one instead of merging into it.
      updateState { State(value) }
    }

}
