/*
 * Stores per-project Kubernetes settings in the workspace file and derives effective values from
 * them, falling back to defaults when a value is unset or unusable. Context name changes go out on
 * a project message bus topic so listeners can react. Helm parameters are kept per chart in the
 * persisted state and matched by the chart's base directory path.
 */
package com.intellij.kubernetes.config

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.model.DEFAULT_K8S_VERSION
import com.intellij.kubernetes.model.DEFAULT_KUSTOMIZE_VERSION
import com.intellij.kubernetes.model.EmbeddedKustomizeVersion
import com.intellij.kubernetes.toAbsolutePathOrUrl
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

@State(
  name = "KubernetesSettings",
  storages = [
    Storage(value = "kubernetes-settings.xml", deprecated = true),
    Storage(value = StoragePathMacros.WORKSPACE_FILE)
  ]
)
@Service(Service.Level.PROJECT)
class KubernetesProjectSettings(private val project: Project)
  : SimplePersistentStateComponent<KubernetesProjectOptions>(KubernetesProjectOptions()) {

  interface Listener {
    fun onContextNameChanged(oldValue: String?, newValue: String?) {}
  }

  /**
   * Setting the same value is a no-op, so listeners hear only real changes.
   */
  var contextName: String?
    get() = state.contextName
    set(value) {
      // The old value is read before the write so the event can carry both values.
      val oldValue = state.contextName
      if (oldValue == value) {
        return
      }
      state.contextName = value
      project.messageBus.syncPublisher(TOPIC).onContextNameChanged(oldValue, value)
    }

  val effectiveApiVersion: String get() {
    val stateVersion = state.apiVersion
    if (stateVersion != null) {
      return stateVersion
    }
    return DEFAULT_K8S_VERSION
  }

  /**
   * valueOf throws when the stored string is not exactly a constant name; that case falls back to
   * the default, just as a missing value does.
   */
  val effectiveKustomizeVersion: EmbeddedKustomizeVersion get() {
    val stateVersion = state.kustomizeVersion
    if (stateVersion != null) {
      val kustomizeVersion = try {
        EmbeddedKustomizeVersion.valueOf(stateVersion)
      }
      catch (e: Exception) {
        null
      }
      if (kustomizeVersion != null) {
        return kustomizeVersion
      }
    }
    return DEFAULT_KUSTOMIZE_VERSION
  }

  /**
   * Relative paths are resolved against the project base path; the !! operators throw if the
   * project has no base path or the resolution returns null.
   */
  val effectiveCrdSpecSources: List<SpecSource> get() = let {
    state.specSources
      .asSequence()
      .distinct()
      .filter { !it.pathOrUrl.isNullOrBlank() }
      .map {
        SpecSource(project.basePath!!.toAbsolutePathOrUrl(it.pathOrUrl, true)!!)
      }.toList()
  }

  fun getHelmParameters(chart: Chart): HelmParameters? =
    state.helmParameters.firstOrNull { it.chartPath == chart.baseDir.path }

  /**
   * When no entry matches the chart's base directory path, a new one is added to the persisted
   * list, so a later getHelmParameters call for the same chart returns it.
   */
  fun getOrCreateHelmParameters(chart: Chart): HelmParameters =
    state.helmParameters.let {
      return it.firstOrNull {
        it.chartPath == chart.baseDir.path
      } ?: HelmParameters().apply {
        chartPath = chart.baseDir.path
      }.apply {
        it.add(this)
      }
    }

  companion object {
    /**
     * Delivered to child buses as well, so subscribers below the project bus also receive context
     * changes.
     */
    @JvmField
    @Topic.ProjectLevel
    val TOPIC: Topic<Listener> = Topic.create(
      "K8s model settings changes",
      Listener::class.java,
      Topic.BroadcastDirection.TO_CHILDREN
    )

    fun getInstance(project: Project): KubernetesProjectSettings =
      project.service<KubernetesProjectSettings>()

    suspend fun getInstanceAsync(project: Project): KubernetesProjectSettings =
      project.serviceAsync<KubernetesProjectSettings>()
  }

}
