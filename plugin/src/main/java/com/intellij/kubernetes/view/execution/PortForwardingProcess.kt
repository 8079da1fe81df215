package com.intellij.kubernetes.view.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.KubernetesEntity
import kotlinx.coroutines.Job

/** The object whose ports are forwarded: `kubectl port-forward RESOURCE/NAME` in [namespace]. */
data class KubernetesObjectInfo(val entity: KubernetesEntity<*, *>, val namespace: String, val name: String)

/** A forwarding of [objectInfo]'s ports: the local addresses and the "local:remote" mappings kubectl takes. */
data class ObjectPortForwarding(val objectInfo: KubernetesObjectInfo, val addresses: List<String>, val mappings: List<String>)

enum class PortForwardingState { STARTING, ACTIVE, STOPPED, FAILED }

/** A running `kubectl port-forward` of [portForwarding]: its process once started, and its state. */
class PortForwardingProcess(val portForwarding: ObjectPortForwarding) {
  @Volatile var state: PortForwardingState = PortForwardingState.STARTING
    internal set
  @Volatile var processHandler: ProcessHandler? = null
    internal set
  internal var job: Job? = null
}

val PortForwardingProcess.isActive: Boolean
  get() = state == PortForwardingState.ACTIVE || state == PortForwardingState.STARTING

object PortForwardingUtils {
  /** The kinds `kubectl port-forward` finds a pod for. */
  val supportedEntities: List<KubernetesEntity<*, *>> = listOf(
    KubernetesEntity.Pod, KubernetesEntity.Deployment, KubernetesEntity.ReplicaSet, KubernetesEntity.ReplicationController,
    KubernetesEntity.StatefulSet, KubernetesEntity.Job, KubernetesEntity.DaemonSet, KubernetesEntity.Service)
}
