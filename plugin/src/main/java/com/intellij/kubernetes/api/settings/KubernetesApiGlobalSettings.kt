/*
 * Holds application-wide Kubernetes settings, persisted to kubernetes-settings.xml without
 * roaming: tool paths, kube config watching, log buffer sizes, refresh after actions and
 * remembered cluster connections. Only the kubectl path and watch flag setters publish on TOPIC,
 * synchronously, and only when the value actually changes; the others just write the state. Path
 * getters fall back to defaults when the stored string is null or blank.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.Topic

@State(
  name = "KubernetesApiSettings",
  storages = [
    Storage(
      value = "kubernetes-settings.xml",
      roamingType = RoamingType.DISABLED
    )
  ]
)
@Service(Service.Level.APP)
class KubernetesApiGlobalSettings : KubernetesApiSettings<KubernetesApiGlobalSettings.GlobalState>(GlobalState()) {

  companion object {

    /**
     * TO_CHILDREN lets subscribers on project message buses receive events published on the
     * application bus.
     */
    @Topic.AppLevel
    @JvmField
    val TOPIC = Topic.create(
      "K8s API global settings changes",
      Listener::class.java,
      Topic.BroadcastDirection.TO_CHILDREN
    )

    @JvmStatic
    fun getInstance(): KubernetesApiGlobalSettings = service()

    /**
     * Suspending lookup for callers already running in a coroutine.
     */
    @JvmStatic
    suspend fun getInstanceAsync(): KubernetesApiGlobalSettings =
      (ApplicationManager.getApplication() as ComponentManagerEx).serviceAsync()
  }

  override fun getTopic(): Topic<Listener> {
    return TOPIC
  }

  override fun getMessageBus(): MessageBus {
    return ApplicationManager.getApplication().messageBus
  }

  var kubectlPathString: String?
    get() = state.kubectlPath
    set(value) {
      // Returning early on an equal value keeps listeners from seeing no-op changes; the old value
      // is captured before overwriting so listeners get both.
      if (state.kubectlPath == value) return
      val oldValue = state.kubectlPath
      state.kubectlPath = value
      getMessageBus().syncPublisher(getTopic()).onKubectlPathChanged(oldValue, value)
    }

  /**
   * For null or "   " the default kubectl path is used; any other string is used as given.
   */
  internal val kubectlPath: WslOrNativePath
    get() = WslOrNativePath.create(kubectlPathString?.ifBlank { null } ?: defaultKubectlPath)

  var helmPathString: String?
    get() = state.helmPath
    set(value) {
      // Unlike kubectlPath, a helm path change publishes no event.
      if (state.helmPath == value) return
      state.helmPath = value
    }

  internal val helmPath: WslOrNativePath
    get() = WslOrNativePath.create(helmPathString?.ifBlank { null } ?: defaultHelmPath)

  var watchKubeConfig: Boolean
    get() = state.watchKubeConfig
    set(value) {
      // Publishes only the new value, since a boolean's old value is its negation.
      if (state.watchKubeConfig == value) return
      state.watchKubeConfig = value
      getMessageBus().syncPublisher(getTopic()).onWatchKubeConfigChanged(value)
    }

  /**
   * Whether resources are listed again after an apply or create action.
   */
  /** The size of the logs kept in memory, in megabytes (the logs settings page). */
  var maxCacheLogSize: Int
    get() = state.maxCacheLogSize
    set(value) {
      // Stored as given, with no range check and no event.
      state.maxCacheLogSize = value
    }

  /** How long the log editor gathers new lines before it updates, in milliseconds. */
  var logEditorUpdateDebounce: Int
    get() = state.logEditorUpdateDebounce
    set(value) {
      state.logEditorUpdateDebounce = value
    }

  var refreshResourcesAfterActionConfig: Boolean
    get() = state.refreshResourcesAfterAction
    set(value) {
      if (state.refreshResourcesAfterAction == value) return
      state.refreshResourcesAfterAction = value
    }

  /**
   * The names of the contexts whose clusters were connected, so they are connected again when their
   * model is added.
   */
  var connectedClusters: Set<String>
    get() = state.connectedClusters.toSet()
    set(value) {
      // Replaces the list contents in place rather than assigning a new list; the getter returns a
      // copy, so callers cannot change the state through it.
      state.connectedClusters.clear()
      state.connectedClusters.addAll(value)
    }

  /**
   * Empty default bodies let listeners override only the events they care about.
   */
  interface Listener : KubernetesApiSettings.Listener {
    fun onKubectlPathChanged(oldPath: String?, newPath: String?){}
    fun onWatchKubeConfigChanged(value: Boolean){}
  }

  class GlobalState : KubernetesApiSettings.State() {
    /**
     * Defaults are 300 MB of cached logs and a 250 ms editor debounce; both watching and
     * refreshing start enabled.
     */
    var maxCacheLogSize: Int by property(300)
    var logEditorUpdateDebounce: Int by property(250)
    var kubectlPath by string()
    var helmPath by string()
    var watchKubeConfig: Boolean by property(true)
    var refreshResourcesAfterAction: Boolean by property(true)
    /**
     * Persisted as a list but exposed as a Set, so duplicates never reach it through the setter.
     */
    var connectedClusters by list<String>()
  }

}
