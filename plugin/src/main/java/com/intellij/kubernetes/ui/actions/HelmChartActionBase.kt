package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.openapi.application.runReadAction

/**
 * Base of the actions on the Helm chart that the current file belongs to.
 */
abstract class HelmChartActionBase : KubernetesActionBase() {

  protected abstract fun getChart(context: ActionContext): Chart?

  /**
   * The chart looked up in a read action, as the action's own code runs outside one.
   */
  protected fun getChartHelper(context: ActionContext): Chart? = runReadAction { getChart(context) }
}
