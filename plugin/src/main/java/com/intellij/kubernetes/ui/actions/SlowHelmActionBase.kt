package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.helm.HelmExecutionManager
import org.jetbrains.annotations.Nls

/**
 * Base for helm actions that run their command as a slow command and get notified once the process has finished.
 */
abstract class SlowHelmActionBase(@Nls taskTitle: String, dependsOnManualConfiguration: Boolean)
  : HelmCliActionBase(taskTitle, dependsOnManualConfiguration) {

  override fun performInBackground(context: ActionContext, executionManager: HelmExecutionManager, request: HelmExecutionManager.ExecutionRequest) {
    // The callback runs only after the slow command's process has finished, so subclasses react to
    // completed output.
    executionManager.executeSlowCommand(request) { onProcessFinished(context) }
  }

  protected abstract fun onProcessFinished(context: ActionContext)
}
