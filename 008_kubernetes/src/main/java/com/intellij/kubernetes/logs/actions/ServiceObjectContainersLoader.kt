/*
 * Suspends to supply the containers to show logs for; null makes the open-logs action stop.
 */
package com.intellij.kubernetes.logs.actions

import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject

interface ServiceObjectContainersLoader {

  suspend fun getContainers(): List<KubernetesContainerObject>?

}
