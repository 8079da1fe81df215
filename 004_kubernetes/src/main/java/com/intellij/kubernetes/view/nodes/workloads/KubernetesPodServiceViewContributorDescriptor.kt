/*
 * Derives how a pod is shown from the state reported by detectPodState: an icon chosen by pod
 * phase, and a tooltip that adds a container failure count, the pod status label or the health
 * label when the pod has issues. The public helpers turn the pod spec's container names into
 * container objects for the given context.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.HealthStatus
import com.intellij.kubernetes.util.PodPhase
import com.intellij.kubernetes.util.PodStatus
import com.intellij.kubernetes.util.detectContainerStatus
import com.intellij.kubernetes.util.detectPodState
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.BadgeIcon
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import io.kubernetes.client.openapi.models.V1Pod
import javax.swing.Icon

/**
 * Theme-aware named color with separate light and dark fallbacks, used only as the badge of
 * pending pods.
 */
private val PENDING_POD_BADGE_COLOR = JBColor.namedColor(
  "Kubernetes.ServiceView.pendingPodBadgeBackground",
  0x6C707E,
  0xCED0D6,
)

private fun getPodStatusIcon(resource: V1Pod): Icon {
  val podState = resource.detectPodState()
  return when (podState.podPhase) {
    // A running pod with issues gets the error icon instead of the success badge.
    PodPhase.RUNNING -> if (podState.haveIssues()) KubernetesIcons.RunningPodWithErrors
    else BadgeIcon(KubernetesIcons.RunningPod, JBUI.CurrentTheme.IconBadge.SUCCESS)

    PodPhase.PENDING -> BadgeIcon(KubernetesIcons.Pod, PENDING_POD_BADGE_COLOR)

    // The when is the return value, so it must cover every PodPhase and a new phase needs its own
    // branch.
    PodPhase.SUCCEEDED,
    PodPhase.TERMINATING -> KubernetesIcons.Pod

    PodPhase.FAILED,
    PodPhase.UNKNOWN -> KubernetesIcons.FailedPod
  }
}

@NlsSafe
private fun buildPodStatusTooltip(resource: V1Pod): String {
  val podState = resource.detectPodState()
  val phaseLabel = podState.podPhase.label

  // Pods without issues show only the phase label.
  if (!podState.haveIssues()) return phaseLabel

  val containerStatuses = resource.status?.containerStatuses.orEmpty()
  val totalContainers = containerStatuses.size
  // A container counts as failed when detectContainerStatus returns a non-null status.
  val failedContainers = containerStatuses.count {
    it.detectContainerStatus() != null
  }

  // The count is shown only for pods with more than one container, e.g. 1 failed of 3 gives the
  // message with phase, 1 and 3; a single-container pod falls through to its pod status.
  return if (totalContainers > 1 && failedContainers > 0) {
    KubernetesBundle.message("KubernetesPod.statusTooltip.withFailedContainers",
                             phaseLabel,
                             failedContainers,
                             totalContainers)
  }
  else if (podState.podStatus != PodStatus.OK) {
    "${phaseLabel}. ${podState.podStatus.label}"
  }
  else if (podState.healthStatus == HealthStatus.UNHEALTHY) {
    "${phaseLabel} (${podState.healthStatus.displayName})"
  }
  else {
    // Reached when issues exist but no branch above matched.
    phaseLabel
  }
}

fun getPodContainers(context: Context, value: V1Pod): List<KubernetesContainerObject> {
  // Init containers come first, then regular, then ephemeral containers.
  return getPodInitContainers(context, value) + getPodBasicContainers(context, value) + getPodEphemeralContainers(context, value)
}

fun getPodBasicContainers(context: Context, value: V1Pod): List<KubernetesContainerObject> {
  // Throws if the pod has no spec; containers for which the factory returns null are dropped.
  return value.spec!!.containers.mapNotNull { KubernetesContainerObjectImpl.createContainerObject(context, value, it.name) }
}

fun getPodInitContainers(context: Context, value: V1Pod): List<KubernetesContainerObject> {
  // A null init container list yields an empty list.
  return value.spec!!.initContainers?.mapNotNull {
    KubernetesInitContainerObjectImpl.createInitContainerObject(context, value, it.name)
  } ?: emptyList()
}

fun getPodEphemeralContainers(context: Context, value: V1Pod): List<KubernetesContainerObject> {
  return value.spec!!.ephemeralContainers?.mapNotNull { KubernetesEphemeralContainerObjectImpl.createEphemeralContainerObject(context, value, it.name) }
         ?: emptyList()
}
