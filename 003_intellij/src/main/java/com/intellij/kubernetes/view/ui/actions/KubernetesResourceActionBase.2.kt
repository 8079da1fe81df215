package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.view.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.KubernetesCustomResourceDefinitionServiceViewContributor
import com.intellij.kubernetes.view.KubernetesNamespacedKeyValueResourceServiceViewContributor
import com.intellij.kubernetes.view.KubernetesServiceViewDescriptor
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelBase
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.ThrowableComputable

import io.kubernetes.client.common.KubernetesObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Assumes the registered action behind this id is a DefaultActionGroup; any other type throws
 * ClassCastException here.
 */
fun createResourceActionsGroup() : DefaultActionGroup = ActionManager.getInstance().getAction("Kubernetes.ResourceActions") as DefaultActionGroup

/**
 * Yields null for any disposable outside these four kinds, and for a cached-value contributor
 * whose content component is not a cached-value panel.
 */
val CheckedDisposable.resource: KubernetesObject?
  get() = when (this) {
    is KubernetesNamespacedKeyValueResourceServiceViewContributor -> resource
    is KubernetesCustomResourceDefinitionServiceViewContributor -> customResourceDefinition
    is KubernetesCachedValueBasedServiceViewContributorBase -> (contentComponent as? KubernetesCachedValueBasedPanelBase<*, *, *>)?.resource
    is KubernetesServiceViewDescriptor -> resource
    else -> null
  }

/**
 * Follows the same branch order as resource, so a given disposable's resource and mapper come from
 * the same source.
 */
val CheckedDisposable.mapper: KubernetesResourceMapper<*, *>?
  get() = when (this) {
    is KubernetesNamespacedKeyValueResourceServiceViewContributor -> mapper
    is KubernetesCustomResourceDefinitionServiceViewContributor -> customResourceDefinitionMapper
    is KubernetesCachedValueBasedServiceViewContributorBase -> (contentComponent as? KubernetesCachedValueBasedPanelBase<*, *, *>)?.mapper
    is KubernetesServiceViewDescriptor -> mapper
    else -> null
  }

// Runs the write command on the EDT and returns its result.
@Suppress("UnstableApiUsage")
suspend fun <T> WriteCommandAction.Builder.scheduleCompute(block: ThrowableComputable<T, Throwable>): T {
  // compute has to run on the EDT, so the caller suspends here until the write command finishes.
  return withContext(Dispatchers.EDT) {
    // Lets the blocking compute call run inside this coroutine context.
    blockingContext {
      compute(block)
    }
  }
}
