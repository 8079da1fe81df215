package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.helm.HelmExecutionManager.ExecutionRequest
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.EffectiveHelmParameters
import com.intellij.kubernetes.ui.HelmCommandParametersDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import org.jetbrains.annotations.Nls

/**
 * Base of the actions that run a helm command on a chart: `helm <command> <chart dir name>`, run in the
 * chart's parent directory. A command that depends on manual configuration gets the chart's values
 * files and values, asked for in the parameters dialog until the user chooses not to be asked again.
 */
abstract class HelmCliActionBase(@Nls protected val taskTitle: String, private val dependsOnManualConfiguration: Boolean)
  : HelmChartActionBase(), DumbAware {

  abstract fun getHelmCommand(): List<String>

  /**
   * Disabled while another helm command runs: the execution manager runs one at a time.
   */
  override fun isEnabled(context: ActionContext): Boolean = !HelmExecutionManager.getInstance(context.project).isBusy

  override fun actionPerformed(e: AnActionEvent) {
    val context = getContext(e) ?: return
    val request = createExecutionRequest(context) ?: return
    performInBackground(context, HelmExecutionManager.getInstance(context.project), request)
  }

  protected open fun createExecutionRequest(context: ActionContext): ExecutionRequest? {
    val chart = getChartHelper(context) ?: return null
    val workingDir = chart.baseDir.parent ?: return null
    val parameters = if (dependsOnManualConfiguration) getParameters(context, chart) ?: return null else EffectiveHelmParameters.EMPTY_PARAMETERS
    return ExecutionRequest(taskTitle, getHelmCommand(), parameters, workingDir, chart.baseDir.name)
  }

  /**
   * The saved parameters, or those confirmed in the dialog; null when the dialog is cancelled.
   */
  private fun getParameters(context: ActionContext, chart: Chart): EffectiveHelmParameters? {
    if (KubernetesProjectSettings.getInstance(context.project).getHelmParameters(chart)?.showConfigDialog == false) {
      return chart.effectiveHelmParameters
    }
    val dialog = HelmCommandParametersDialog(context.project, chart, taskTitle)
    return if (dialog.showAndGet()) dialog.getHelmParameters() else null
  }

  protected abstract fun performInBackground(context: ActionContext, executionManager: HelmExecutionManager, request: ExecutionRequest)
}
