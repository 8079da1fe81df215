/*
 * Quick fix that registers a Helm repository with `helm repo add`, asking the user for whichever
 * half is missing: the URL when the dependency has an alias, the repository name otherwise. A
 * modal task first reads the chart index to collect known repositories, which are used only to
 * prefill the input dialog. The command then runs in the directory of the edited file, and its
 * completion block refreshes the cache of added repositories and re-runs highlighting for the
 * file.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInspection.IntentionAndQuickFixAction
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.dependencies.dto.HubRepoDto
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.WriteActionAware
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.InputValidator
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiFile
import java.util.concurrent.Callable

class AddRepositoryQuickFix(private val helmRepo: HelmDependencyRepository) : IntentionAndQuickFixAction(), WriteActionAware {
  override fun getName(): String = KubernetesBundle.message("HelmChartUnknownValuesInspection.add.repository.quickfix.name")

  override fun getFamilyName(): String = name

  /**
   * The fix shows a modal progress task and an input dialog, so it must not start inside a write
   * action.
   */
  override fun startInWriteAction() = false

  override fun applyFix(project: Project, file: PsiFile?, editor: Editor?) {
    if (editor == null) return
    if (file == null) return
    val vfsFile = file.getVfsFile() ?: return

    // Filled by either the task or its cancel handler; it can still hold null afterwards, which
    // the check below replaces with an empty list.
    val allReposRef = Ref<List<HubRepoDto>>()

    object : Task.Modal(project, KubernetesBundle.message("HelmChartUnknownValuesInspection.add.repository.quickfix.getting.repo.list.task.name"), true) {
      override fun run(indicator: ProgressIndicator) {
        // Runs the index query so that cancelling the progress indicator can interrupt it.
        val all = ApplicationUtil.runWithCheckCanceled(Callable {
          HelmIndex.getInstance().getAllCharts()
        }, ProgressManager.getInstance().progressIndicator)
        // Charts without attributes or without a repository are skipped; when several charts share
        // a repository it appears more than once, and the lookups below take the first match.
        allReposRef.set(all.mapNotNull { it.attributes?.repo })
      }

      override fun onCancel() {
        // On cancel, falls back to charts already downloaded; a null result leaves the reference
        // null.
        val downloadedOnlyCharts = HelmIndex.getInstance().getDownloadedOnlyCharts()
        allReposRef.set(downloadedOnlyCharts?.mapNotNull { it.attributes?.repo })
      }
    }.queue()

    if (allReposRef.isNull) {
      allReposRef.set(emptyList())
    }

    // For example, a known repository URL with a trailing '/' still matches the same specified URL
    // written without it, because trailing slashes are trimmed before comparing.
    val (askForNameMessage, hiddenDefaultValue) = if (helmRepo.alias != null) {
      KubernetesBundle.message("HelmChartUnknownValuesInspection.add.repository.quickfix.enter.repository.url") to allReposRef.get().firstOrNull { it.name == helmRepo.alias }?.url
    } else {
      KubernetesBundle.message("HelmChartUnknownValuesInspection.add.repository.quickfix.enter.repository.name") to allReposRef.get().firstOrNull { it.url?.trimEnd('/') == helmRepo.specifiedUrl }?.name
    }

    val message = Messages.showInputDialog(project,
                                           askForNameMessage,
                                           StringUtil.capitalizeWords(name, true),
                                           null,
                                           hiddenDefaultValue,
                                           object : InputValidator {
                                             // Null or whitespace-only input keeps OK disabled,
                                             // and the same rule decides whether the dialog may
                                             // close.
                                             override fun checkInput(inputString: String?): Boolean {
                                               return inputString != null && inputString.isNotBlank()
                                             }

                                             override fun canClose(inputString: String?): Boolean {
                                               return checkInput(inputString)
                                             }
                                           }) ?: return

    val (repoName, repoUrl) = if (helmRepo.alias != null) {
      helmRepo.alias to message
    } else {
      // With no alias, the specified URL is required to be non-null, otherwise this throws.
      message to helmRepo.specifiedUrl!!
    }

    // Arguments follow the order `repo add NAME URL` that helm expects.
    val helmCommand = listOf("repo", "add", repoName, repoUrl)

    val workingDir = vfsFile.parent

    HelmExecutionManager.getInstance(project).executeQuickCommand(
      KubernetesBundle.message("HelmChartUnknownValuesInspection.add.repository.quickfix.adding.repo.task.name"),
      HelmExecutionManager.ExecutionRequest(helmCommand, workingDir, null),
    ) {
      // Clears the index's cached list of added repositories, then restarts analysis of this file
      // so its inspections see the new repository.
      HelmIndex.getInstance().resetAddedReposCache()
      DaemonCodeAnalyzer.getInstance(project).restart(file)
    }
  }
}
