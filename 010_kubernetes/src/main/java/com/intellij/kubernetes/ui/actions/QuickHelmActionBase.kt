package com.intellij.kubernetes.ui.actions

import com.intellij.execution.process.ProcessOutput
import com.intellij.kubernetes.helm.HelmExecutionManager

/**
 * Runs the Helm command as a quick command and hands its output to [processOutput].
 */
abstract class QuickHelmActionBase(taskTitle: String) : HelmCliActionBase(taskTitle) {
    /**
     * Output reaches processOutput through the callback given to executeQuickCommand, so
     * subclasses handle the full captured output instead of a live stream.
     */
    override fun performInBackground(
        context: ActionContext,
        executionManager: HelmExecutionManager,
        request: HelmExecutionManager.ExecutionRequest
    ) {
        executionManager.executeQuickCommand(taskTitle, request) { output ->
            processOutput(context, request, output)
        }
    }

    /**
     * Handles the output of the executed command.
     */
    protected abstract fun processOutput(
        context: ActionContext,
        request: HelmExecutionManager.ExecutionRequest,
        processOutput: ProcessOutput
    )
}
