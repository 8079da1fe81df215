/*
 * Defines a run executor that is offered only when a registry flag is on, labelled with a
 * localized tunnel action name and a split icon; its ID is what the runner checks for in canRun.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.RegistryManager
import javax.swing.Icon

private class DebugWithTelepresenceExecutor : DefaultRunExecutor() {
  override fun getId(): String = CONFIGURE_TELEPRESENCE_EXECUTOR_ID

  override fun getIcon(): Icon = AllIcons.Modules.Split

  override fun getActionName(): String =
    KubernetesBundle.message("action.add.kubernetes.tunnel.text")

  /**
   * Both start-text overloads ignore the configuration name and reuse the action name.
   */
  override fun getStartActionText(): String = actionName

  override fun getStartActionText(configurationName: String): String = actionName

  override fun getContextActionId(): String = id

  override fun getHelpId(): String? = null

  override fun isApplicable(project: Project): Boolean {
    return RegistryManager.getInstance().`is`("kubernetes.debug.with.telepresence.button")
  }
}
