/*
 * Opens the Helm command parameters dialog for the topmost chart that contains the current file.
 * The action is offered only when that topmost chart has a chart file, and once offered it is
 * always enabled.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.ui.HelmCommandParametersDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service

class ConfigureHelmParametersAction : HelmChartActionBase() {

  /**
   * Resolves the chart from the current file and then climbs to its topmost chart. A topmost chart
   * without a chart file gives null, which also hides the action through isApplicable.
   */
  override fun getChart(context: ActionContext): Chart? =
      context.project.service<ChartManager>().findChartByRelatedFile(context.currentFile)
          ?.run { topmostChart?.takeIf { it.chartFile != null } }

  override fun isApplicable(context: ActionContext): Boolean = getChart(context) != null

  override fun isEnabled(context: ActionContext): Boolean = true

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val context = getContext(e) ?: return
    getChartHelper(context)?.let { chart -> HelmCommandParametersDialog(project, chart, null).show() }
  }

}
