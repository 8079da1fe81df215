/*
 * Runs a cancellable modal task that fills the shared Ref with the Helm repositories behind the
 * chart index. A full run loads every chart and keeps each one's repository. On cancel, only the
 * already-downloaded charts are used.
 */
package com.intellij.kubernetes.ui.intentions

import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.dependencies.dto.HubChartDto
import com.intellij.kubernetes.helm.dependencies.dto.HubRepoDto
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.Ref
import java.util.concurrent.Callable

class HelmAddRepositoryActionApplyFix1 internal constructor(
  private val project: Project,
  private val allReposRef: Ref<List<HubRepoDto>>,
  title: @NlsContexts.ProgressTitle String
) : Task.Modal(project, title, true) {

  override fun run(indicator: ProgressIndicator) {
    val allReposSupplier = Callable { project.service<HelmIndex>().getAllCharts() }
    // The wait runs under cancellation checks against the current indicator, so pressing Cancel
    // stops it and leads to onCancel.
    val allCharts = ApplicationUtil.runWithCheckCanceled(allReposSupplier, ProgressManager.getInstance().progressIndicator)
    // Charts without a repository are dropped, and each chart adds one entry, so repositories can
    // repeat.
    allReposRef.set(allCharts.mapNotNull(HubChartDto::getRepository))
  }

  override fun onCancel() {
    val downloadedCharts = project.service<HelmIndex>().downloadedOnlyCharts
    // When no downloaded charts exist, the Ref is set to null instead of an empty list.
    allReposRef.set(downloadedCharts?.mapNotNull(HubChartDto::getRepository))
  }
}
