/*
 * Runs when a process ends: it refreshes the Helm index's cache of added repositories, then
 * restarts analysis of the file.
 */
package com.intellij.kubernetes.ui.intentions

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

private class HelmAddRepositoryActionApplyFix21(private val project: Project, private val file: PsiFile) : (ProcessHandler) -> Unit {
  override fun invoke(handler: ProcessHandler) {
    // Updating the cache first lets the restarted highlighting see the new repositories.
    project.service<HelmIndex>().forceUpdateAddedReposCache()
    DaemonCodeAnalyzer.getInstance(project).restart(file)
  }
}
