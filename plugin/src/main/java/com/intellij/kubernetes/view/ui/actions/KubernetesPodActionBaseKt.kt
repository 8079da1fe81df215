/*
 * Helpers for pod actions: createPodActions looks up the registered pod action group, and
 * selectedPodItem yields the event's selected item when it is a pod descriptor, otherwise null.
 */
@file:JvmName("KubernetesPodActionBaseKt")

package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.view.KubernetesPodServiceViewDescriptor
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent

fun createPodActions() =
  ActionManager.getInstance().getAction("Kubernetes.PodActions") as ActionGroup

val AnActionEvent.selectedPodItem: KubernetesPodServiceViewDescriptor?
  get() = (selectedItem as? KubernetesPodServiceViewDescriptor)
