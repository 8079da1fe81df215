/*
 * Shared base for the add-context actions. It updates on a background thread and is enabled and
 * visible only when a project is present. In the GoToAction popup it prefixes its text with the
 * parent group's label.
 */
package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

abstract class KubernetesAddContextActionBase : DumbAwareAction() {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    e.presentation.run {
      setEnabledAndVisible(e.project != null)
      if (!isVisible) return

      // show parent action text at GoToAction
      if (e.place == "GoToAction") {
        text = "${message("group.Kubernetes.AddContexts.text")} $text"
      }
    }
  }
}
