/*
 * Offers a quick fix that registers a remote Helm repository through HelmExecutionManager.
 * applyFix first collects known repositories from HelmIndex in a cancellable modal task. If the
 * task is cancelled, it falls back to charts already downloaded. Those repositories fill in
 * whichever of the dependency's name or URL is missing before HelmAddRepositoryDialog is shown. If
 * the dialog is confirmed, it runs a "repo add" command in the chart file's directory, then
 * refreshes the HelmIndex cache and re-highlights the file.
 */
package com.intellij.kubernetes.ui.intentions

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.IntentionAndQuickFixAction
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.helm.RemoteHelmDependencyRepository
import com.intellij.kubernetes.helm.chart.EffectiveHelmParameters
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.dependencies.dto.HubRepoDto
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.HelmAddRepositoryDialog
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiFile

class HelmAddRepositoryAction(
    @FileModifier.SafeFieldForPreview
    private val helmRepo: RemoteHelmDependencyRepository
): IntentionAndQuickFixAction() {
    override fun getName(): String {
        return KubernetesBundle.message("HelmChartUnknownValuesInspection.add.repository.quickfix.name")
    }

    override fun getFamilyName(): String {
        return name
    }

    /**
     * Returns false so the fix runs outside a write action, since it opens a modal task and a
     * dialog and starts an external command without editing the file.
     */
    override fun startInWriteAction(): Boolean {
        return false
    }

    /**
     * The fix changes no file text, so the preview is a fixed HTML message rather than a diff.
     */
    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
        return IntentionPreviewInfo.Html(
            KubernetesBundle.message("HelmChartUnknownValuesInspection.add.repository.quickfix.name.preview")
        )
    }

    override fun applyFix(project: Project, file: PsiFile?, editor: Editor?) {
        if (editor == null) return

        // The chart's virtual file is required because its parent directory becomes the working
        // directory of the command.
        val chartFile = file?.getVfsFile() ?: return

        // The Ref carries the task's result out of the anonymous object, and a Modal task finishes
        // before queue() returns, so the value can be read right after.
        val allRepos = Ref<List<HubRepoDto>>()
        object : Task.Modal(
            project,
            KubernetesBundle.message("HelmChartUnknownValuesInspection.add.repository.quickfix.getting.repo.list.task.name"),
            true
        ) {
            override fun run(indicator: ProgressIndicator) {
                // Wrapping the index call lets the progress dialog's cancel button interrupt it,
                // and charts without a repository are dropped.
                val charts = ApplicationUtil.runWithCheckCanceled({
                    project.service<HelmIndex>().getAllCharts()
                }, ProgressManager.getInstance().progressIndicator)

                allRepos.set(charts.mapNotNull { it.repository })
            }

            override fun onCancel() {
                // This fallback can itself yield null, which leaves the Ref unset.
                allRepos.set(project.service<HelmIndex>().getDownloadedOnlyCharts()?.mapNotNull { it.repository })
            }
        }.queue()
        // if canceled and no downloaded only chart were found, then set explicitly to an empty list.
        if (allRepos.isNull) allRepos.set(emptyList())

        // The name comes from the alias if there is one. Otherwise it is the first known repo
        // whose URL equals specifiedUrl after trailing slashes are trimmed, so an index URL
        // ".../charts/" matches ".../charts".
        val predefinedRepoName =
            helmRepo.alias ?:
            allRepos.get().firstOrNull { repoDto ->
                repoDto.url?.let { StringUtil.trimEnd(it, '/') } == helmRepo.specifiedUrl
            }?.name

        // The URL mirrors the name lookup: the specified URL if present, otherwise the URL of the
        // known repo whose name equals the alias.
        val predefinedRepoUrl =
            helmRepo.specifiedUrl ?:
            allRepos.get().firstOrNull { repoDto ->
                repoDto.name == helmRepo.alias
            }?.url

        val dialog = HelmAddRepositoryDialog(project, helmRepo, predefinedRepoName, predefinedRepoUrl)
        if (dialog.showAndGet()) {
            val cmdTokens = mutableListOf("repo", "add", dialog.repoName, dialog.repoUrl)
            val workingDirectory = chartFile.parent

            var moniker: String? = null
            if (dialog.username.isNotBlank()) {
                cmdTokens.addAll(listOf("--username", dialog.username))
                // The moniker is built before the password is appended, so the displayed command
                // shows "... --username user --password ********" while the real tokens carry the
                // secret.
                moniker = cmdTokens.joinToString(" ") + " --password ********"
                cmdTokens.addAll(listOf("--password", dialog.password))
            }

            // If the chart file has no parent, `?: return` leaves applyFix after the dialog and
            // nothing is executed.
            HelmExecutionManager.getInstance(project).executeSlowCommand(
                HelmExecutionManager.ExecutionRequest(
                    KubernetesBundle.message("HelmChartUnknownValuesInspection.add.repository.quickfix.adding.repo.task.name"),
                    cmdTokens,
                    helmParameters = EffectiveHelmParameters.EMPTY_PARAMETERS,
                    workingDir = workingDirectory ?: return,
                    chartDirName = null,
                    commandLineMoniker = moniker,
                ),
                false
            ) {
                // The trailing lambda refreshes the added-repositories cache and restarts analysis
                // of the file, so highlighting of this file is recomputed against the updated
                // repository list.
                project.service<HelmIndex>().forceUpdateAddedReposCache()
                DaemonCodeAnalyzer.getInstance(project).restart(file)
            }
        }
    }
}
