/*
 * Supplies the Helm chart icon for chart POM targets and returns null for every other target,
 * whatever the flags.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.model.ChartPomTarget
import com.intellij.pom.PomIconProvider
import com.intellij.pom.PomTarget
import com.intellij.kubernetes.KubernetesIcons
import javax.swing.Icon

class ChartPomIconProvider : PomIconProvider() {
  override fun getIcon(target: PomTarget, flags: Int): Icon? {
    return if (target is ChartPomTarget) KubernetesIcons.HelmChart else null
  }
}
