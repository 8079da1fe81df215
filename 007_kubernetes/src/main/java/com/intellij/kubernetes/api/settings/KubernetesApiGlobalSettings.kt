/*
 * Holds application-wide Kubernetes settings, persisted to kubernetes-settings.xml with roaming
 * disabled. Each setter returns early when the value is unchanged, and otherwise stores it in
 * GlobalState. The kubectl path, watch and refresh setters then publish synchronously on TOPIC
 * through the application message bus. The helm path, cache size and debounce setters only store.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.Topic
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

@Service(Service.Level.APP)
@State(name = "KubernetesApiSettings", storages = [Storage(value = "kubernetes-settings.xml", roamingType = RoamingType.DISABLED)])
class KubernetesApiGlobalSettings : KubernetesApiSettings<KubernetesApiGlobalSettings.GlobalState>(GlobalState()) {

  companion object {

    /**
     * TO_CHILDREN broadcast also delivers events to subscribers on child buses under the
     * application bus.
     */
    @Topic.AppLevel
    @JvmField
    val TOPIC: Topic<Listener> = Topic.create(
      "K8s API global settings changes",
      Listener::class.java,
      Topic.BroadcastDirection.TO_CHILDREN
    )

    @JvmStatic
    val instance: KubernetesApiGlobalSettings
      get() = service()

    @JvmStatic
    suspend fun getInstanceAsync(): KubernetesApiGlobalSettings {
      return serviceAsync()
    }
  }

  /**
   * The base class relies on these two overrides, so the setters here publish on TOPIC over the
   * application bus.
   */
  override fun getTopic(): Topic<Listener> {
    return TOPIC
  }

  override fun getMessageBus(): MessageBus {
    return ApplicationManager.getApplication().messageBus
  }

  /**
   * The defaults are true for both flags, 300 and 250 for the two numbers, and null for both paths
   * until they are set.
   */
  class GlobalState : KubernetesApiSettings.State() {
    var kubectlPath: String? by string()
    var helmPath: String? by string()
    var watchKubeConfig: Boolean by property(true)
    var refreshResourcesAfterAction: Boolean by property(true)
    var maxCacheLogSize: Int by property(300)
    var logEditorUpdateDebounce: Int by property(250)
  }

  /**
   * Every method has an empty default, so an implementor overrides only the events it needs.
   */
  interface Listener : KubernetesApiSettings.Listener {
    fun onKubectlPathChanged(oldPath: String?, newPath: String?) {
    }

    fun onWatchKubeConfigChanged(value: Boolean) {
    }

    fun onRefreshResourcesAfterActionChanged(value: Boolean) {
    }
  }

  var kubectlPathString: String?
    get() = state.kubectlPath
    set(value) {
      val oldValue = state.kubectlPath
      if (oldValue == value) return
      state.kubectlPath = value
      // Publishing happens after the store, so a listener reading the state sees the new value.
      // Going from null to "/usr/bin/kubectl" sends (null, "/usr/bin/kubectl").
      messageBus.syncPublisher(topic).onKubectlPathChanged(oldValue, value)
    }

  val kubectlPath: WslOrNativePath
    get() {
      // A null or blank string such as "  " falls back to the default path, and this is recomputed
      // on every access.
      return WslOrNativePath.create(kubectlPathString?.takeIf { it.isNotBlank() } ?: getDefaultKubectlPath())
    }

  var helmPathString: String?
    get() = state.helmPath
    set(value) {
      val oldValue = state.helmPath
      if (oldValue == value) return
      state.helmPath = value
    }

  val helmPath: WslOrNativePath
    get() {
      return WslOrNativePath.create(helmPathString?.takeIf { it.isNotBlank() } ?: getDefaultHelmPath())
    }


  var watchKubeConfig: Boolean
    get() = state.watchKubeConfig
    set(value) {
      val oldValue = state.watchKubeConfig
      if (oldValue == value) return
      state.watchKubeConfig = value
      // Only the new value is sent, because the old one is its negation.
      messageBus.syncPublisher(topic).onWatchKubeConfigChanged(value)
    }

  var refreshResourcesAfterActionConfig: Boolean
    get() = state.refreshResourcesAfterAction
    set(value) {
      val oldValue = state.refreshResourcesAfterAction
      if (oldValue == value) return
      state.refreshResourcesAfterAction = value
      messageBus.syncPublisher(topic).onRefreshResourcesAfterActionChanged(value)
    }

  var maxCacheLogSize: Int
    get() = state.maxCacheLogSize
    set(value) {
      val oldValue = state.maxCacheLogSize
      if (oldValue == value) return
      // There is no range check, so any Int is stored as given.
      state.maxCacheLogSize = value
    }

  var logEditorUpdateDebounce: Int
    get() = state.logEditorUpdateDebounce
    set(value) {
      val oldValue = state.logEditorUpdateDebounce
      if (oldValue == value) return
      state.logEditorUpdateDebounce = value
    }
}
