package com.intellij.kubernetes.api

/**
 * Ready means valid and not busy (re)connecting to the cluster.
 */
val KubernetesApiModel.ready get() = isValid() && clusterStatus.value !is KubernetesApiModel.Connecting
