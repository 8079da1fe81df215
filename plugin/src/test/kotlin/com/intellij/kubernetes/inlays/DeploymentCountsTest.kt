package com.intellij.kubernetes.inlays

import io.kubernetes.client.openapi.models.V1ContainerState
import io.kubernetes.client.openapi.models.V1ContainerStateTerminated
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1PodStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.time.OffsetDateTime

/** The rules of the deployment counts hint: which pods count, and in which bucket. */
class DeploymentCountsTest {
  private fun pod(namespace: String, app: String, phase: String, deleting: Boolean = false, exitCode: Int? = null) = V1Pod()
    .metadata(V1ObjectMeta().namespace(namespace).labels(mapOf("app" to app)).deletionTimestamp(if (deleting) OffsetDateTime.now() else null))
    .status(V1PodStatus().phase(phase).containerStatuses(exitCode?.let {
      listOf(V1ContainerStatus().name("app").state(V1ContainerState().terminated(V1ContainerStateTerminated().exitCode(it).reason("OOMKilled"))))
    }))

  @Test
  fun `pods being deleted count as terminating, failed containers by their reason, and other namespaces and labels not at all`() {
    val pods = listOf(
      pod("default", "web", "Running", deleting = true),
      pod("default", "web", "Pending"),
      pod("default", "web", "Running", exitCode = 137),
      pod("default", "web", "Succeeded", exitCode = 0),
      pod("other", "web", "Running"),
      pod("default", "db", "Running"),
    )
    val counts = PodStatusesInlayCollector(CoroutineScope(Dispatchers.Default)).countDeploymentPods(pods, "default", mapOf("app" to "web"))
    assertEquals(PodStatusesInlayCollector.DeploymentStatus(0, 1, 1, 1, mutableMapOf("OOMKilled" to 1)), counts)
  }
}
