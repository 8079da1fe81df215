/*
 * Builds the failed-state icon for ingresses by overlaying an error mark on the Ingress icon.
 */
package com.intellij.kubernetes.view.nodes.network

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon

private val IngressesFailed = LayeredIcon.layeredIcon {
  arrayOf(KubernetesIcons.Ingress, AllIcons.Nodes.ErrorMark)
}
