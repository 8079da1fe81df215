/*
 * Runs `helm lint` on the chart that the selected file belongs to; dependency charts are never
 * linted. When the process finishes, the chart's base directory is refreshed recursively so that
 * changes on disk show up.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.helm.model.Chart
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.vfs.VirtualFile

class HelmLintAction: SlowHelmActionBase (
    KubernetesBundle.message("HelmLintAction.task.title")
) {

    override val helmCommand: List<String> = listOf("lint")

    override fun isApplicable(context: ActionContext): Boolean = getChart(context.currentFile) != null

    override fun getChart(file: VirtualFile): Chart? = Chart.createByRelatedFile(file)
        ?.takeIf { !it.isDependency }

    override fun onProcessFinished(context: ActionContext) {
        getChart(context.currentFile)?.baseDir?.refresh(false, true)
    }

}
