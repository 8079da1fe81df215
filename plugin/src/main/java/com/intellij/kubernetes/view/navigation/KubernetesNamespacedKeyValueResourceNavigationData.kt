package com.intellij.kubernetes.view.navigation

/**
 * A navigation target inside a key-value resource (a Secret or a ConfigMap): the entry [key] of
 * that resource.
 */
open class KubernetesNamespacedKeyValueResourceNavigationData(
  kind: String,
  namespace: String?,
  name: String?,
  val key: String
) : KubernetesNamespacedResourceNavigationData(kind, namespace, name) {

  override fun toString(): String = "${super.toString()} [$key]"
}
