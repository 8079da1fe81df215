/*
 * Builds a private icon that layers the error mark over the ingress icon, to show a failed state.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon

private val IngressesFailed =

  LayeredIcon.layeredIcon {
    arrayOf(KubernetesIcons.Ingress, AllIcons.Nodes.ErrorMark)
  }
