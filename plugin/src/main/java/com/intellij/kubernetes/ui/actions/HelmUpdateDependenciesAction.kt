/*
 * Runs `helm dep update` for the Helm chart tied to the current file, so the chart's declared
 * dependencies get fetched. The action is offered only for a local (not downloaded) chart that has
 * a chart file and declares dependencies. Once the Helm process ends, the chart directory is
 * refreshed.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.openapi.components.service
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLFile

class HelmUpdateDependenciesAction : SlowHelmActionBase(KubernetesBundle.message("HelmUpdateDependenciesAction.task.title"), false) {

  override fun getHelmCommand(): List<String> = listOf("dep", "update")

  /**
   * Returns false when no eligible chart exists. For example, a "v2" chart whose chart file has a
   * top-level `dependencies` key passes, while one without that key fails.
   */
  override fun isApplicable(context: ActionContext): Boolean {
    val chart = getChart(context) ?: return false

    return when (chart.model.apiVersion) {
      // apiVersion v1 charts keep their dependencies in a separate requirements file
      "v1" -> chart.requirementsFile != null

      // otherwise the dependencies are listed in the chart file itself
      else -> chart.chartFile
        ?.let { PsiManager.getInstance(context.project).findFile(it) as? YAMLFile }
        ?.getTopLevelMapping()?.getKeyValueByKeyIgnoreSpaces("dependencies") != null
    }
  }

  /**
   * Both checks and the refresh go through this lookup, which filters out downloaded charts and
   * charts with no chart file.
   */
  override fun getChart(context: ActionContext): Chart? = context.project
    .service<ChartManager>()
    .findChartByRelatedFile(context.currentFile)
    ?.takeIf { !it.isDownloaded && it.chartFile != null }

  override fun onProcessFinished(context: ActionContext) {
    // Reloads the chart's directory tree synchronously and recursively, so the IDE sees the
    // dependency files Helm wrote.
    getChart(context)?.baseDir?.refresh(false, true)
  }
}
