/*
 * Builds the failed-state icon for persistent volumes by overlaying an error mark on their icon.
 */
package com.intellij.kubernetes.view.nodes.storage

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon

private val PersistentVolumesFailed = LayeredIcon.layeredIcon {
  arrayOf(KubernetesIcons.PersistentVolumes, AllIcons.Nodes.ErrorMark)
}
