/*
 * Project-level state holding a context name, a namespace and an isAllNamespaces flag, kept in the
 * workspace file through the platform's serializable persistent state component. getInstance
 * returns the project service, and cleanState resets the stored state.
 */
package com.intellij.kubernetes.api

import com.intellij.openapi.components.SerializablePersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Service(Service.Level.PROJECT)
@ApiStatus.ScheduledForRemoval
@com.intellij.openapi.components.State(name = "KubernetesApiPersistence", storages = [Storage(value = "\$WORKSPACE_FILE\$")])
class KubernetesApiProjectPersistence
  : SerializablePersistentStateComponent<KubernetesApiProjectPersistence.State>(State()) {

  // Replaces the whole state with defaults: null context and namespace, and isAllNamespaces false.
  fun cleanState() {
    updateState { State() }
  }

  @Serializable
  data class State(
    val context: String? = null,
    val namespace: String? = null,
    val isAllNamespaces: Boolean = false
  )

  companion object {
    fun getInstance(project: Project) = project.service<KubernetesApiProjectPersistence>()
  }

}
