package com.intellij.kubernetes.view

/**
 * Lifetime switches shared by all Kubernetes service view contributors.
 */
internal object KubernetesLifetimeManager {

  /**
   * While true, a contributor whose list updates were disabled after a failure does not start
   * watching again when a new list value arrives.
   */
  @Volatile
  var disableWatch: Boolean = false
}
