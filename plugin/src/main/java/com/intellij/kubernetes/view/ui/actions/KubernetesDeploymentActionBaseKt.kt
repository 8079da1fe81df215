/*
 * Shared helpers for deployment actions: one looks up the registered deployment action group by
 * ID, the other exposes the event's selection only when it is a deployment descriptor.
 */
@file:JvmName("KubernetesDeploymentActionBaseKt")

package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.view.KubernetesDeploymentServiceViewDescriptor
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent

fun createDeploymentActions(): ActionGroup =
  ActionManager.getInstance().getAction("Kubernetes.DeploymentActions") as ActionGroup

val AnActionEvent.selectedDeploymentItem: KubernetesDeploymentServiceViewDescriptor?
  get() = selectedItem as? KubernetesDeploymentServiceViewDescriptor
