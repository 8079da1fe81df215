/*
 * Runs `helm dep update` on the chart that owns the selected file, skipping charts that are
 * themselves dependencies. The action is offered only when the chart declares dependencies. When
 * it finishes, the chart directory is refreshed recursively.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.helm.model.Chart
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLFile

class HelmUpdateDependenciesAction: SlowHelmActionBase (
    KubernetesBundle.message("HelmUpdateDependenciesAction.task.title")
) {

    override val helmCommand: List<String> = listOf("dep", "update")

    override fun isApplicable(context: ActionContext): Boolean {
        val chart = getChart(context.currentFile) ?: return false
        val model = chart.getModel(context.project)
        // An apiVersion `v1` chart keeps dependencies in a separate requirements file. Any other
        // version must have a top-level `dependencies` key in the chart file itself. A chart file
        // that isn't YAML yields null and makes the action inapplicable.
        return if (model.apiVersion == "v1") {
            chart.requirementsFile != null
        } else {
            val chartFile = PsiManager.getInstance(context.project).findFile(chart.chartFile) as? YAMLFile
            val rootMapping = chartFile?.getTopLevelMapping()
            rootMapping?.getKeyValueByKeyIgnoreSpaces("dependencies") != null
        }
    }

    override fun getChart(file: VirtualFile): Chart? = Chart.createByRelatedFile(file)
        ?.takeIf { !it.isDependency }

    /**
     * The refresh is recursive because updating pulls dependency archives into nested directories.
     */
    override fun onProcessFinished(context: ActionContext) {
        getChart(context.currentFile)?.baseDir?.refresh(false, true)
    }

}
