/*
 * Action group for adding contexts, marked to run on the frontend. It hides itself in the Go to
 * Action popup and otherwise defers to NonEmptyActionGroup's update.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.ide.actions.NonEmptyActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification

class KubernetesAddContextsActionGroup : NonEmptyActionGroup(), ActionRemoteBehaviorSpecification.Frontend {

  // hidden when invoked from the "Go to Action" popup
  override fun update(event: AnActionEvent) {
    if (event.place == "GoToAction") {
      event.presentation.isEnabledAndVisible = false
      // Returning early skips super.update, so the inherited non-empty check cannot show the group
      // again here.
      return
    }
    super.update(event)
  }
}
