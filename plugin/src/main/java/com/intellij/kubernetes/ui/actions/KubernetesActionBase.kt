/*
 * Base for file-bound actions whose visibility and enabled state come from the event's project and
 * file, computed on a background thread. `update` builds the context, hides the action when there
 * is none or `isApplicable` rejects it, and enables it only when it is visible and `isEnabled`
 * agrees.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.view.ui.actions.psiFile
import com.intellij.kubernetes.view.ui.actions.virtualFile
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class KubernetesActionBase : AnAction() {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val context = getContext(e)
    val visible = context != null && isApplicable(context)
    e.presentation.isVisible = visible
    e.presentation.isEnabled = visible && context != null && isEnabled(context)
  }

  protected abstract fun isApplicable(context: ActionContext): Boolean

  protected abstract fun isEnabled(context: ActionContext): Boolean

  protected class ActionContext(val project: Project, val currentFile: VirtualFile)

  protected fun getContext(e: AnActionEvent): ActionContext? {
    /**
     * If the event has no virtual file, this falls back to the PSI file's VFS file; a missing
     * project or file yields null.
     */
    return ActionContext(project = e.project ?: return null,
                         currentFile = e.virtualFile ?: e.psiFile.getVfsFile() ?: return null)
  }
}
