/*
 * Stores the per-project Kubernetes options as a project service and exposes them through typed
 * accessors. Writes go to the workspace file, and the older kubernetes-settings.xml storage is
 * only read. The accessors named effective fall back to built-in defaults or resolve stored paths,
 * so callers never see the raw state. Changing the context name notifies listeners on the project
 * message bus.
 */
package com.intellij.kubernetes.config

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.model.DEFAULT_K8S_VERSION
import com.intellij.kubernetes.model.DEFAULT_KUSTOMIZE_VERSION
import com.intellij.kubernetes.model.EmbeddedKustomizeVersion
import com.intellij.kubernetes.toAbsolutePathOrUrl
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

@State(name = "KubernetesSettings",
       storages = [
         Storage(value = "kubernetes-settings.xml", deprecated = true),
         Storage(StoragePathMacros.WORKSPACE_FILE)
       ]
)
@Service(Service.Level.PROJECT)
class KubernetesProjectSettings(private val project: Project) : SimplePersistentStateComponent<KubernetesProjectOptions>(KubernetesProjectOptions()) {

  /**
   * Its method has an empty default body, so implementers override only the events they care
   * about.
   */
  interface Listener {
    fun onContextNameChanged(oldValue: String?, newValue: String?) {
      // do nothing
    }
  }

  var contextName: String?
    get() = state.contextName
    set(value) {
      val oldValue = state.contextName
      // Setting the same value again, including null to null, publishes nothing.
      if (oldValue == value) return
      state.contextName = value
      // The new value is stored before publishing, so listeners that read contextName see it;
      // syncPublisher runs the listeners before the setter returns.
      project.messageBus.syncPublisher(TOPIC).onContextNameChanged(oldValue, value)
    }

  val effectiveApiVersion: String
    get() = state.apiVersion ?: DEFAULT_K8S_VERSION

  val effectiveKustomizeVersion: EmbeddedKustomizeVersion
    get() = state.kustomizeVersion
      ?.let { runCatching { EmbeddedKustomizeVersion.valueOf(it) }.getOrNull() }
      ?: DEFAULT_KUSTOMIZE_VERSION

  val effectiveCrdSpecSources: List<SpecSource>
    get() = state.specSources.asSequence()
      .distinct()
      .filter { it.pathOrUrl.isNullOrBlank().not() }
      .map {
        // This needs the project to have a base path; the !! throws when it is null.
        val basePath = project.basePath!!
        SpecSource(toAbsolutePathOrUrl(basePath, it.pathOrUrl, true)!!)
      }
      .toList()

  /**
   * Charts are matched by the path of their base directory; it returns null when no entry exists.
   */
  fun getHelmParameters(chart: Chart) = state.helmParameters.find { it.chartPath == chart.baseDir.path }

  fun getOrCreateHelmParameters(chart: Chart) = state.helmParameters.let { helmParameters ->
      helmParameters.find { it.chartPath == chart.baseDir.path }
        ?: HelmParameters().also {
          it.chartPath = chart.baseDir.path
          // The new entry is added to the persisted list, so later calls find this same instance.
          helmParameters += it
        }
    }

  companion object {
    @JvmField
    @Topic.ProjectLevel
    val TOPIC: Topic<Listener> = Topic.create("K8s model settings changes", Listener::class.java, Topic.BroadcastDirection.TO_CHILDREN)

    fun getInstance(project: Project): KubernetesProjectSettings = project.service()

    suspend fun getInstanceAsync(project: Project): KubernetesProjectSettings = (project as ComponentManagerEx).getServiceAsync(KubernetesProjectSettings::class.java)
  }
}
