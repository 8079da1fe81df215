package com.intellij.kubernetes.util

import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1Pod

/** The phase a pod reports (`status.phase`); a missing or unknown one is UNKNOWN. */
enum class PodPhase {
  PENDING, RUNNING, SUCCEEDED, FAILED, UNKNOWN
}

/** Whether a pod's containers are well ([OK]) or why one of them is not, in the reason's own words ([label]). */
enum class PodStatus(val label: String) {
  OK("OK"),
  CRASH_LOOP_BACK_OFF("CrashLoopBackOff"),
  IMAGE_PULL_BACK_OFF("ImagePullBackOff"),
  ERR_IMAGE_PULL("ErrImagePull"),
  INVALID_IMAGE_NAME("InvalidImageName"),
  CREATE_CONTAINER_CONFIG_ERROR("CreateContainerConfigError"),
  CREATE_CONTAINER_ERROR("CreateContainerError"),
  OOM_KILLED("OOMKilled"),
  ERROR("Error"),
}

class PodState(val podPhase: PodPhase, val podStatus: PodStatus)

/**
 * The pod's phase and the first trouble of its init and app containers: a container waiting for one of the
 * [PodStatus] reasons, or one that ended with a failure.
 */
fun V1Pod.detectPodState(): PodState {
  val phase = PodPhase.entries.firstOrNull { it.name.equals(status?.phase, ignoreCase = true) } ?: PodPhase.UNKNOWN
  val containers = status?.initContainerStatuses.orEmpty() + status?.containerStatuses.orEmpty()
  return PodState(phase, containers.firstNotNullOfOrNull { it.trouble() } ?: PodStatus.OK)
}

private fun V1ContainerStatus.trouble(): PodStatus? {
  val waiting = state?.waiting?.reason
  val terminated = state?.terminated ?: lastState?.terminated?.takeIf { waiting != null }
  return PodStatus.entries.firstOrNull { it != PodStatus.OK && it.label == waiting }
         ?: terminated?.takeIf { (it.exitCode ?: 0) != 0 }?.let { failed ->
           PodStatus.entries.firstOrNull { it.label == failed.reason } ?: PodStatus.ERROR
         }
}
