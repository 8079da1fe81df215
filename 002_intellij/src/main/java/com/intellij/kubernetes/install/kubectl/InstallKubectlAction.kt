/*
 * Menu action that installs kubectl for the current project. It is shown and enabled only when a
 * project is open, which is what the non-null assertion in actionPerformed relies on.
 */
package com.intellij.kubernetes.install.kubectl

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class InstallKubectlAction : DumbAwareAction() {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project!!
    project.installKubectl()
  }

}
