/*
 * Runs `helm lint` on the chart related to the current file, but only when that chart is not a
 * dependency. After the process finishes, the chart's base directory is refreshed recursively so
 * that changed files are picked up.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.helm.model.Chart
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.vfs.VirtualFile

class HelmLintAction : SlowHelmActionBase(KubernetesBundle.getText("HelmLintAction.task.title")) {

  private val helmCommand = listOf("lint")

  override fun getHelmCommand(): List<String> {
    return helmCommand
  }

  override fun isApplicable(context: ActionContext): Boolean {
    return getChart(context.currentFile) != null
  }

  override fun getChart(file: VirtualFile): Chart? {
    // `isDependency == false` also rejects a null chart, so `takeIf` returns null in both cases.
    return Chart.createByRelatedFile(file).takeIf { it?.isDependency == false }
  }

  override fun onProcessFinished(context: ActionContext) {
    getChart(context.currentFile)?.baseDir?.refresh(false, true)
  }

}
