/*
 * Runs the Helm command as a quick command and sends its output to the subclass's `processOutput`,
 * along with the original context and request. Subclasses can override `isRepeatableAction`, which
 * defaults to true, to change the flag passed to `executeQuickCommand`.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.execution.process.ProcessOutput
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.helm.HelmExecutionManager.ExecutionRequest
import org.jetbrains.annotations.Nls

abstract class QuickHelmActionBase(@Nls taskTitle: String, dependsOnManualConfiguration: Boolean) :
    HelmCliActionBase(taskTitle, dependsOnManualConfiguration) {

  override fun performInBackground(context: ActionContext, executionManager: HelmExecutionManager, request: ExecutionRequest) {
    executionManager.executeQuickCommand(request, isRepeatableAction()) { output ->
      processOutput(context, request, output)
    }
  }

  protected abstract fun processOutput(context: ActionContext, request: ExecutionRequest, processOutput: ProcessOutput)

  protected open fun isRepeatableAction(): Boolean {
    return true
  }
}
