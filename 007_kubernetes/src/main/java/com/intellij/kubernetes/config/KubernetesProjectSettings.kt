/*
 * Keeps per-project Kubernetes state in the workspace file, still reading the old settings file,
 * and broadcasts changes on TOPIC. Each setter compares against the stored value and returns
 * early, so listeners hear only real changes. Otherwise it writes state first and then publishes
 * synchronously on the project message bus. Helm parameters are looked up by chart directory path
 * and created on first request.
 */
package com.intellij.kubernetes.config

import com.intellij.kubernetes.api.config.ContextKey
import com.intellij.kubernetes.model.DEFAULT_K8S_VERSION
import com.intellij.kubernetes.model.EMBEDDED_SPEC_VERSIONS
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic

@Service(Service.Level.PROJECT)
@State(
  name = "KubernetesSettings",
  storages = [
    Storage("kubernetes-settings.xml", deprecated = true),
    Storage(StoragePathMacros.WORKSPACE_FILE)
  ]
)
class KubernetesProjectSettings(private val project: Project) :
  SimplePersistentStateComponent<KubernetesProjectOptions>(KubernetesProjectOptions()) {

  interface Listener {
    fun onContextNameChanged(oldValue: String?, newValue: String?) {}
    fun onCurrentClusterChanged() {}
    fun onCrdSpecSourcesChanged() {}
    fun onApiVersionChanged() {}
  }

  var currentContextKey: ContextKey?
    get() =
      state.selectedContext?.toContextKey()
    set(value) {
      // Compares ContextKey values rather than stored state objects; a null value clears the
      // selection.
      val oldValue = currentContextKey
      if (oldValue == value) return
      val selectedContext = if (value != null) SelectedContextState(value) else null
      state.selectedContext = selectedContext
      // Publishes after state is written, so listeners reading currentContextKey already see the
      // new key; only the names are passed.
      project.messageBus.syncPublisher(TOPIC).onContextNameChanged(oldValue?.name, value?.name)
    }

  var specSources: List<SpecSource>
    get() = state.specSources
    set(value) {
      if (value == state.specSources) return
      state.specSources.clear()
      state.specSources.addAll(value.asSequence().filterNot { spec -> spec.pathOrUrl.isNullOrBlank() }.distinct())
      project.messageBus.syncPublisher(TOPIC).onCrdSpecSourcesChanged()
    }

  var apiVersion: String
    get() = state.apiVersion ?: DEFAULT_K8S_VERSION
    set(value: String) {
      if (value == state.apiVersion) return
      // A version outside EMBEDDED_SPEC_VERSIONS is stored as null, so the getter then reports
      // DEFAULT_K8S_VERSION; the event still fires.
      state.apiVersion = if (value in EMBEDDED_SPEC_VERSIONS) value else null
      project.messageBus.syncPublisher(TOPIC).onApiVersionChanged()
    }

  fun getHelmParameters(chartBaseDir: VirtualFile): HelmParameters? {
    return state.helmParameters.firstOrNull { it.chartPath == chartBaseDir.path }
  }

  fun getOrCreateHelmParameters(chartBaseDir: VirtualFile): HelmParameters {
    // The new entry is added to state, so later lookups for the same chart path return it.
    return getHelmParameters(chartBaseDir) ?: HelmParameters(chartBaseDir.path).also { state.helmParameters.add(it) }
  }

  fun getKnownValuesFiles(): Set<String> {
    // LinkedHashSet keeps first-seen order and removes files that several charts share.
    return state.helmParameters.flatMap { it.valuesFiles }.toCollection(LinkedHashSet())
  }

  companion object {

    @Topic.ProjectLevel
    @JvmField
    val TOPIC = Topic.create("K8s model settings changes", Listener::class.java, Topic.BroadcastDirection.TO_CHILDREN)

    fun getInstance(project: Project): KubernetesProjectSettings {
      return project.service<KubernetesProjectSettings>()
    }

    suspend fun getInstanceAsync(project: Project): KubernetesProjectSettings {
      // Suspending lookup for coroutine callers; the cast requires the project to be a
      // ComponentManagerEx.
      return (project as ComponentManagerEx).getServiceAsync(KubernetesProjectSettings::class.java)
    }
  }
}
