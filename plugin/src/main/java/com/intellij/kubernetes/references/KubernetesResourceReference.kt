/*
 * Describes a reference to a Kubernetes resource by kind, name and optional namespace, and derives
 * navigation data and a display name from them.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.view.navigation.KubernetesNamespacedResourceNavigationData
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.psi.PsiReference

interface KubernetesResourceReference : PsiReference {
  val resourceInfo: ResourceInfo?

  data class ResourceInfo(val kind: String, val name: String, val namespace: String? = null) {
    val serviceViewNavigationData: KubernetesResourceNavigationData by lazy {
      KubernetesNamespacedResourceNavigationData(kind, namespace, name)
    }

    // For example, name "db" with namespace "prod" gives "db @ prod", and a null namespace gives
    // just "db".
    val fullName: String get() = namespace?.let { "$name @ $it" } ?: name
  }
}
