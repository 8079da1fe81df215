/*
 * Runs `helm dep update` for a non-dependency chart related to the current file. The action is
 * offered only when the chart declares dependencies. For apiVersion `v1` that means a requirements
 * file exists. For any other apiVersion it means the chart file, parsed as YAML through PSI, has a
 * top-level `dependencies` key. Afterwards the chart's base directory is refreshed recursively.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.helm.model.Chart
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLFile

class HelmUpdateDependenciesAction : SlowHelmActionBase(KubernetesBundle.getText("HelmUpdateDependenciesAction.task.title")) {

  private val helmCommand = listOf("dep", "update")

  override fun getHelmCommand(): List<String> {
    return helmCommand
  }

  override fun isApplicable(context: ActionContext): Boolean {
    val chart = getChart(context.currentFile) ?: return false
    val model = chart.getModel(context.project)

    // Only the exact string `v1` takes the requirements-file branch; any other value, null
    // included, checks the chart file instead.
    return if (model.apiVersion == "v1") {
      chart.getRequirementsFile() != null
    }
    else {
      (PsiManager.getInstance(context.project).findFile(chart.chartFile) as? YAMLFile)
        ?.getTopLevelMapping()
        ?.getKeyValueByKeyIgnoreSpaces("dependencies") != null
    }
  }

  override fun getChart(file: VirtualFile): Chart? {
    return Chart.createByRelatedFile(file).takeIf { it?.isDependency == false }
  }

  override fun onProcessFinished(context: ActionContext) {
    getChart(context.currentFile)?.baseDir?.refresh(false, true)
  }

}
