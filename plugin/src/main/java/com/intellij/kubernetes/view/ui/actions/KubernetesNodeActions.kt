package com.intellij.kubernetes.view.ui.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager

/**
 * Throws ClassCastException if the registered action is missing or not a group.
 */
fun createNodeCommonActions(): ActionGroup =
  ActionManager.getInstance().getAction("Kubernetes.CommonNodeActions") as ActionGroup

/**
 * The common node actions in a node's context menu.
 */
fun createNodeCommonActionsForPopup(): ActionGroup = createNodeCommonActions()

/**
 * The common node actions in the toolbar of the services view while a node is selected.
 */
fun createNodeCommonActionsForToolbar(): ActionGroup = createNodeCommonActions()
