/*
 * Helpers that look up the Kubernetes API model for a context. getBackendApiModel asks the
 * provider directly. The other lookups go through KubernetesApiProviderProxy, whose instance
 * lookup can return null. actionsRpc returns the service instance from getInstanceAsync.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.view.ui.actions.getKubernetesContext
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

suspend fun actionsRpc(): KubernetesActionsRpcService? {
    return KubernetesActionsRpcService.getInstanceAsync()
}
/**
 * Reads the model straight from the provider, unlike the proxy-based helpers below, which yield
 * null when the proxy lookup returns none.
 */
fun getBackendApiModel(project: Project, context: Context): KubernetesApiModelInterface? {
    val kapi = KubernetesApiProvider.getInstance(project)

    return kapi.findModel(context)
}
suspend fun getApiModelAsync(project: Project, context: Context): KubernetesApiModelInterface? {
    val kapi = KubernetesApiProviderProxy.getInstanceIfCreatedAsync(project)
    return kapi?.findModel(context)
}

/**
 * Takes the context from the event's data context rather than from a parameter.
 */
suspend fun getApiModelAsync(e:AnActionEvent): KubernetesApiModelInterface? {
    // An event without a project returns null before any provider lookup happens.
    val project = e.project ?: return null
    val kapi = KubernetesApiProviderProxy.getInstanceIfCreatedAsync(project)
    return kapi?.findModel(getKubernetesContext(e.dataContext))
}
/**
 * Non-suspending counterpart of the event-based lookup above, with the same null rules.
 */
fun getApiModel(e:AnActionEvent):KubernetesApiModelInterface?{
    val project = e.project ?: return null
    val kapi = KubernetesApiProviderProxy.getInstanceIfCreated(project)
    return kapi?.findModel(getKubernetesContext(e.dataContext))
}
