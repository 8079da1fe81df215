/*
 * Defines a shared icon that puts an error mark over the Kubernetes icon, built on first use.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon

internal val KubernetesFailed by lazy {
  LayeredIcon.layeredIcon(
    KubernetesIcons.Kubernetes_Y,
    AllIcons.Nodes.ErrorMark
  )
}
