/*
 * Turns resource-description actions off until the project's execution manager reports that it is
 * ready.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.execution.KubernetesExecutionManager
import com.intellij.openapi.actionSystem.AnActionEvent

internal abstract class KubernetesInteractionAction : KubernetesResourceDescriptionAction() {

    /**
     * The parent check runs first, so the execution manager is consulted only when that check
     * passes; a null project throws here.
     */
    override fun isEnabled(apiModel: KubernetesApiModel, event: AnActionEvent): Boolean =
        super.isEnabled(apiModel, event) && KubernetesExecutionManager.getInstance(event.project!!).isReady
}
