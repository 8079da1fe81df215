package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubectlExecutor
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.withExecutor
import com.intellij.kubernetes.database.getMapView
import com.intellij.kubernetes.view.mappers.yamlToKubernetesObject
import com.intellij.kubernetes.withStandInCluster
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Secret
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * Job: inlays on a manifest whose objects stand in the cluster. The providers ask the cluster API, which refuses without
 * a licence; behind it, the pods are listed with the kubectl executor as the model's pod value loads them, and the pod
 * statuses collector computes the status hint of each pod and the counts hint of the manifest's deployment; the env
 * value hint's secret is read as its fetch reads it.
 */
class ClusterInlaysTest {
  @Test
  fun `the pods of a deployment in the cluster give each pod's status and the deployment's counts`() {
    val deploymentYaml = """
      apiVersion: apps/v1
      kind: Deployment
      metadata: {name: web, namespace: default}
      spec: {replicas: 2, selector: {matchLabels: {app: web}}, template: {metadata: {labels: {app: web}}, spec: {containers: [{name: nginx, image: nginx}]}}}
    """.trimIndent()
    fun pod(name: String, state: String) = """
      apiVersion: v1
      kind: Pod
      metadata: {name: $name, namespace: default, labels: {app: web}}
      spec: {containers: [{name: nginx, image: nginx}]}
      status: {phase: Running, containerStatuses: [{name: nginx, image: nginx, imageID: "", ready: true, restartCount: 0, state: $state}]}
    """.trimIndent()
    withCluster(deploymentYaml, pod("web-1", "{running: {}}"), pod("web-2", "{waiting: {reason: CrashLoopBackOff}}")) { executor, context ->
      val pods = executor.list(context, KubernetesEntity.Pod, "default").items
      val collector = PodStatusesInlayCollector(CoroutineScope(Dispatchers.Default))
      assertEquals(listOf("web-1: Running", "web-2: Error"), pods.map { "${it.metadata?.name}: ${collector.podStatus(it).presentationText()}" })
      // The deployment as the collector reads it from the manifest's document.
      val deployment = withContext(Dispatchers.Default) { yamlToKubernetesObject(deploymentYaml) } as V1Deployment
      val counts = collector.countDeploymentPods(pods, "default", deployment.spec!!.selector!!.matchLabels!!)
      assertEquals(PodStatusesInlayCollector.DeploymentStatus(1, 0, 0, 1, mutableMapOf("CrashLoopBackOff" to 1)), counts)
    }
  }

  @Test
  fun `an env entry's value is read from the cluster's secret as the env value hint fetches it`() {
    val secret = "apiVersion: v1\nkind: Secret\nmetadata: {name: db, namespace: default}\ndata: {password: czNjcjN0}\nstringData: {user: admin}"
    withCluster(secret) { executor, context ->
      // What the hint's fetch asks the model for: the secret named by secretKeyRef, in the document's namespace.
      val yaml = executor.read(context, KubernetesEntity.Secrets, V1Secret().metadata(V1ObjectMeta().name("db").namespace("default")), false)
      val read = withContext(Dispatchers.Default) { yamlToKubernetesObject(yaml) } as V1Secret
      assertEquals("s3cr3t", read.getMapView()["password"])
    }
  }

  /** Creates [objects] in a stand-in cluster and runs [block] with the kubectl executor and context the model would use. */
  private fun withCluster(vararg objects: String, block: suspend (KubectlExecutor, Context) -> Unit) =
    withStandInCluster(objects.joinToString("\n---\n")) { kubeconfig, _ -> withExecutor(kubeconfig, block) }
}
