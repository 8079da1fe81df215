package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData

/**
 * A node of the services view that can be the target of a navigation, or lead to it.
 */
interface KubernetesNavigatable {

  /**
   * Selects this node, or the child of it, that [navigationData] denotes.
   *
   * @return `true` when the navigation ended at this node or below it, `false` when it is not
   * this node's to take
   */
  suspend fun navigate(navigationData: KubernetesResourceNavigationData): Boolean
}
