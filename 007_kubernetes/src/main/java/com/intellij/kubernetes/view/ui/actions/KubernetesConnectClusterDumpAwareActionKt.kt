/*
 * Toggles a cluster connection for a project context and records connected contexts in global
 * settings. A connected model with a running proxy is disconnected, and a connected model without
 * a proxy only logs an error. A connect already in progress is ignored. Otherwise a connect is
 * tried, and on success the context is added to the saved connected clusters.
 */
@file:JvmName("KubernetesConnectClusterDumpAwareActionKt")

package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel.EnumCusterStatus
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesClusterConnectionManager
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

/**
 * The logger is named after the connection manager class and is shared across this package.
 */
internal val LOG = Logger.getInstance(KubernetesClusterConnectionManager::class.java)

suspend fun connectClusterActionPerformed(project: Project, context: Context) {
  val apiModel = project.getBackendApiModel(context) ?: return
  if (apiModel.isConnected && apiModel.proxy.proxyIsRunning) {
    apiModel.disconnectCluster(EnumCusterStatus.NOT_CONNECTED)
    return
  }
  // Being connected with no running proxy is treated as an invalid state: it is logged and nothing
  // changes.
  if (apiModel.isConnected && !apiModel.proxy.proxyIsRunning) {
    LOG.error("When cluster connected proxy have to be running")
    return
  }

  if (apiModel.clusterStatus.value == EnumCusterStatus.CONNECTING ||
      apiModel.clusterStatus.value == EnumCusterStatus.RECONNECTING) {
    return
  }
  // The result is checked through isConnected afterwards, so a failed attempt saves nothing.
  apiModel.tryConnectToCluster()
  if (apiModel.isConnected) {
    saveClusterConnectionToSetting(apiModel)
  }
}

fun saveClusterConnectionToSetting(apiModel: KubernetesApiModelInterface) {
  val globalSettings = KubernetesApiGlobalSettings.getInstance()
  // The `+` builds a new collection that is assigned back, so the settings setter sees the change.
  globalSettings.connectedClusters = globalSettings.connectedClusters + apiModel.currentContext
}

fun removeClusterConnectionFromSetting(apiModel: KubernetesApiModelInterface) {
  val globalSettings = KubernetesApiGlobalSettings.getInstance()
  // Removing also reassigns a fresh collection rather than changing the old one in place.
  globalSettings.connectedClusters = globalSettings.connectedClusters - apiModel.currentContext
}
