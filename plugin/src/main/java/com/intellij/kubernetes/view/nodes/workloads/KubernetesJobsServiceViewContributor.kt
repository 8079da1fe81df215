/*
 * Builds the failed-jobs icon by combining the jobs icon with an error-mark layer.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon

private val JobsFailed: LayeredIcon =
  LayeredIcon.layeredIcon { arrayOf(KubernetesIcons.Jobs, AllIcons.Nodes.ErrorMark) }
