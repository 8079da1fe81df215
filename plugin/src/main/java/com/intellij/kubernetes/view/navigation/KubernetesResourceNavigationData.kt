package com.intellij.kubernetes.view.navigation

/**
 * The target of a navigation in the services view: the resource of [kind] called [name].
 * Mappers, contributors and descriptors compare it with what they show and select the node that
 * matches.
 */
open class KubernetesResourceNavigationData(val kind: String, val name: String?) {

  override fun toString(): String = "$kind $name"
}
