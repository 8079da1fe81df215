/*
 * Refreshes one remote Helm repository from an editor action and then re-runs highlighting for the
 * file. The action first resolves the repository name and picks a `helm repo update` command
 * suited to the installed Helm version. It runs that command as a slow task from the file's
 * directory. When the task completes, the cached list of added repositories is updated before
 * highlighting restarts. The action is enabled only while Helm is idle, added repositories are
 * known and the repository has remote data.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.helm.HelmExecutionManager.ExecutionRequest
import com.intellij.kubernetes.helm.RemoteHelmDependencyRepository
import com.intellij.kubernetes.helm.chart.EffectiveHelmParameters
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.view.ui.actions.psiFile
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.util.text.SemVer

/**
 * The first Helm version that updates one named repository (`helm repo update NAME`).
 */
internal val HELM_VERSION_37 = SemVer("3.7.0", 3, 7, 0)

class HelmUpdateRepositoryAction(
  private val helmRepo: RemoteHelmDependencyRepository
) : DumbAwareAction(KubernetesBundle.message("HelmUpdateRepositoryAction.text")) {

  // `update` runs off the UI thread because it reads project services.
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val file = e.psiFile ?: return
    val vfsFile = file.getVfsFile() ?: return
    val workingDir = vfsFile.parent

    // If no name can be resolved, the command is not run and the file is only re-analyzed.
    val repoName = helmRepo.getOrFindName() ?: run {
      DaemonCodeAnalyzer.getInstance(project).restart(file)
      return
    }

    val executionManager = HelmExecutionManager.getInstance(project)
    // While another Helm command is running, a click does nothing; nothing is queued.
    if (!executionManager.isBusy) {
      val helmVersion = executionManager.helmVersion

      // Update only this repository when the Helm version supports naming it.
      val helmCommand = if (helmVersion != null && helmVersion.isGreaterOrEqualThan(HELM_VERSION_37)) {
        listOf("repo", "update", repoName)
      }
      else {
        listOf("repo", "update")
      }

      executionManager.executeSlowCommand(
        ExecutionRequest(
          KubernetesBundle.message("HelmUpdateRepositoryAction.task.title"),
          helmCommand,
          EffectiveHelmParameters.EMPTY_PARAMETERS,
          workingDir!!,
          null
        )
      ) {
        // The cache is refreshed before highlighting restarts, so the new analysis reads updated
        // repository data.
        project.service<HelmIndex>().forceUpdateAddedReposCache()
        DaemonCodeAnalyzer.getInstance(project).restart(file)
      }
    }
  }

  override fun update(e: AnActionEvent) {
    // If there is no project, `isBusy == false` evaluates to false, so the action is disabled.
    e.presentation.isEnabled = e.project?.service<HelmExecutionManager>()?.isBusy == false &&
      e.project?.service<HelmIndex>()?.addedRepos != null &&
      helmRepo.remoteRepoDto != null
  }
}
