package com.intellij.kubernetes.view.navigation

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.util.messages.Topic

/**
 * Asks the services view to show a resource. The context node of [KubernetesApiModel] listens on
 * [TOPIC] and hands the navigation data down to its children.
 */
fun interface KubernetesNavigationManager {

  fun navigate(apiModel: KubernetesApiModel, navigationData: KubernetesResourceNavigationData)

  companion object {
    @Topic.ProjectLevel
    @JvmField
    val TOPIC: Topic<KubernetesNavigationManager> = Topic.create("K8s navigation", KubernetesNavigationManager::class.java)
  }
}
