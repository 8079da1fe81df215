package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.helm.HelmExecutionManager

/**
 * Runs the Helm command as a slow command and calls [onProcessFinished] when its process is done.
 */
abstract class SlowHelmActionBase(taskTitle: String) : HelmCliActionBase(taskTitle) {
    /**
     * Only the finish is signalled; no process output is passed on, so subclasses work from the
     * context alone.
     */
    override fun performInBackground(
        context: ActionContext,
        executionManager: HelmExecutionManager,
        request: HelmExecutionManager.ExecutionRequest
    ) {
        executionManager.executeSlowCommand(taskTitle, request) {
            onProcessFinished(context)
        }
    }

    /**
     * Called when the process of the executed command has finished.
     */
    protected abstract fun onProcessFinished(context: ActionContext)
}
