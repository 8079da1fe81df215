/*
 * Picks a pod's tree icon from its detected phase and issues, and builds the container nodes shown
 * under a pod. Phase icons are layered once from the base pod icon plus a mark. Pending or running
 * pods with issues instead get a warning-badged icon built on each call. Container lists join
 * init, regular and ephemeral containers in that order.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.util.PodPhase
import com.intellij.kubernetes.util.PodState
import com.intellij.kubernetes.util.detectPodState
import com.intellij.ui.LayeredIcon.Companion.layeredIcon
import io.kubernetes.client.openapi.models.V1Pod
import javax.swing.Icon

private val basicIcon: Icon = KubernetesIcons.Pod

/**
 * These layered icons are built once when the file loads and shared by every call.
 */
private val PodSucceeded = layeredIcon { arrayOf(basicIcon, AllIcons.Nodes.DoneMark) }
private val PodFailed = layeredIcon { arrayOf(basicIcon, AllIcons.Nodes.ErrorMark) }
private val PodPending = layeredIcon { arrayOf(basicIcon, AllIcons.Nodes.ProcessMark) }
private val PodRunning = layeredIcon { arrayOf(basicIcon, AllIcons.RemoteServers.ResumeScaled) }

internal fun getPodStatusIcon(resource: V1Pod): Icon {
  val podState: PodState = detectPodState(resource)
  // Pending or running pods with issues get a warning badge instead of the phase mark
  return when (podState.podPhase) {
    PodPhase.PENDING -> if (podState.haveIssues()) addBadge(basicIcon) else PodPending
    PodPhase.RUNNING -> if (podState.haveIssues()) addBadge(basicIcon) else PodRunning
    PodPhase.SUCCEEDED -> PodSucceeded
    PodPhase.FAILED -> PodFailed
    else -> basicIcon
  }
}

fun getPodContainers(context: Context, value: V1Pod): List<KubernetesContainerObject> {
  // With 1 init, 2 regular and 0 ephemeral containers, the result holds 3 objects, init first.
  return getPodInitContainers(context, value) + getPodBasicContainers(context, value) + getPodEphemeralContainers(context, value)
}

fun getPodBasicContainers(context: Context, value: V1Pod): List<KubernetesContainerObject> {
  // The `!!` throws if the pod has no spec. A container whose factory call returns null is
  // dropped, so the list can be shorter than the spec's.
  return value.spec!!.containers
    .mapNotNull {
      KubernetesContainerObjectImpl.createContainerObject(
        context,
        value,
        it.name
      )
    }
}

fun getPodInitContainers(context: Context, value: V1Pod): List<KubernetesContainerObject> {
  // Init containers are optional in the spec, so a null list yields an empty result rather than
  // failing.
  return value.spec!!.initContainers?.mapNotNull {
    KubernetesInitContainerObjectImpl.createInitContainerObject(
      context,
      value,
      it.name
    )
  } ?: emptyList()
}

fun getPodEphemeralContainers(context: Context, value: V1Pod): List<KubernetesContainerObject> {
  return value.spec!!.ephemeralContainers?.mapNotNull {
    KubernetesEphemeralContainerObjectImpl.createEphemeralContainerObject(
      context,
      value,
      it.name
    )
  } ?: emptyList()
}

/**
 * Returns a new icon each time, with the warning mark layered over the given icon.
 */
private fun addBadge(icon: Icon) =
  layeredIcon { arrayOf(icon, AllIcons.Nodes.WarningMark) }
