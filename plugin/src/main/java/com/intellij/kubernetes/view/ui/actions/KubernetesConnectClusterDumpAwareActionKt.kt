/*
 * Adds the model's current context to, or removes it from, the global set of connected clusters.
 * The JvmName sets the Java class name that these top-level functions compile into.
 */
@file:JvmName("KubernetesConnectClusterDumpAwareActionKt")

package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings

fun saveClusterConnectionToSetting(apiModel: KubernetesApiModel) {
  val connectedClusters = KubernetesApiGlobalSettings.getInstance().connectedClusters
  KubernetesApiGlobalSettings.getInstance().connectedClusters = connectedClusters + apiModel.currentContext
}

fun removeClusterConnectionFromSetting(apiModel: KubernetesApiModel) {
  val connectedClusters = KubernetesApiGlobalSettings.getInstance().connectedClusters
  KubernetesApiGlobalSettings.getInstance().connectedClusters = connectedClusters - apiModel.currentContext
}
