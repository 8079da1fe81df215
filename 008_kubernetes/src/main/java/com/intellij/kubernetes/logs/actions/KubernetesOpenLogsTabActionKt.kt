/*
 * Defines the data key through which a view supplies a container loader, plus an event accessor
 * that reads it.
 */
@file:JvmName("KubernetesOpenLogsTabActionKt")

package com.intellij.kubernetes.logs.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey

val KUBERNETES_SERVICE_CONTAINERS_LOADER: DataKey<ServiceObjectContainersLoader> = DataKey.create("com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject")

/**
 * Null when the data context holds no loader.
 */
internal val AnActionEvent.serviceContainers: ServiceObjectContainersLoader?
  get() = dataContext.getData(KUBERNETES_SERVICE_CONTAINERS_LOADER)
