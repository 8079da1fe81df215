package com.intellij.kubernetes.view.ui.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ui.AnimatedIcon

/**
 * Runs [compute] while the action's presentation shows a progress icon, and puts its own icon back afterwards.
 */
suspend fun <T> AnActionEvent.computeWithProgressIcon(compute: suspend () -> T): T {
  val icon = presentation.icon
  presentation.icon = AnimatedIcon.Default.INSTANCE
  try {
    return compute()
  }
  finally {
    presentation.icon = icon
  }
}
