/*
 * Base for Kubernetes editor actions. update builds an ActionContext from the event's project and
 * file. It hides the action when there is no context or the subclass's isApplicable rejects it,
 * and it enables the action only when isEnabled also agrees. A null context, caused by a missing
 * project or file, always leaves the action hidden and disabled.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.getVfsFile
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class KubernetesActionBase : AnAction() {

    override fun update(e: AnActionEvent) {
        getContext(e).let { context ->
            val visible = context != null && isApplicable(context)
            e.presentation.isVisible = visible
            e.presentation.isEnabled = visible && context != null && isEnabled(context)
        }
    }

    protected abstract fun isApplicable(context: ActionContext): Boolean

    protected abstract fun isEnabled(context: ActionContext): Boolean

    protected fun getContext(e: AnActionEvent): ActionContext? {
        val project = e.project ?: return null
        // When the event carries no virtual file, this falls back to the virtual file behind the
        // PSI file.
        val file = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: e.getData(CommonDataKeys.PSI_FILE)?.getVfsFile()
        return if (file != null) ActionContext(project, file) else null
    }

    protected class ActionContext(val project: Project, val currentFile: VirtualFile)
}
