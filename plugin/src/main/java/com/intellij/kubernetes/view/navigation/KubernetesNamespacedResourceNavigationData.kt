package com.intellij.kubernetes.view.navigation

/**
 * A navigation target in a namespace. A `null` [namespace] stands for the namespace of the current
 * context.
 */
open class KubernetesNamespacedResourceNavigationData(
  kind: String,
  val namespace: String?,
  name: String?
) : KubernetesResourceNavigationData(kind, name) {

  override fun toString(): String = "${super.toString()} @ $namespace"
}
