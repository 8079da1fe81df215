/*
 * Runs "helm lint" on the chart related to the current file. The action is offered only for charts
 * that are not downloaded and that have a chart file.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.components.service

class HelmLintAction : SlowHelmActionBase(KubernetesBundle.message("HelmLintAction.task.title"), true) {

  override fun getHelmCommand(): List<String> = helmCommand

  override fun isApplicable(context: ActionContext): Boolean = getChart(context) != null

  override fun getChart(context: ActionContext): Chart? =
      context.project.service<ChartManager>().findChartByRelatedFile(context.currentFile)
          ?.takeIf { !it.isDownloaded }
          ?.takeIf { it.chartFile != null }

  /**
   * Resolves the chart again instead of reusing an earlier result, then refreshes its base
   * directory synchronously and recursively so that files changed by the run are picked up.
   */
  override fun onProcessFinished(context: ActionContext) {
    getChart(context)
      ?.baseDir
      ?.refresh(false, true)
  }


  private val helmCommand: List<String> = listOf("lint")

}
