package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.withExecutor
import com.intellij.kubernetes.psiFile
import com.intellij.kubernetes.view.execution.KubernetesObjectInfo
import com.intellij.kubernetes.view.execution.KubernetesPortForwardingService
import com.intellij.kubernetes.view.execution.ObjectPortForwarding
import com.intellij.kubernetes.view.execution.PortForwardingState
import com.intellij.kubernetes.withLoadedModel
import com.intellij.kubernetes.withStandInCluster
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.util.PsiTreeUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * Job: the port-forwarding inlays. The provider asks the cluster API, which refuses without a licence; behind it, the
 * collector picks the ports it offers a forwarding for, and the forwarding service runs `kubectl port-forward` for an
 * object's port against the stand-in cluster, lists and stops it.
 */
class PortForwardingInlaysTest {
  @Test
  fun `a deployment's TCP container port and a service's port get the hint, a UDP or ephemeral container port does not`() =
    withLoadedModel { project, folder ->
      val file = psiFile(project, folder, "app.yaml", """
        apiVersion: apps/v1
        kind: Deployment
        metadata: {name: web}
        spec:
          selector: {matchLabels: {app: web}}
          template:
            metadata: {labels: {app: web}}
            spec:
              containers:
                - name: nginx
                  image: nginx
                  ports:
                    - containerPort: 80
                    - containerPort: 53
                      protocol: UDP
              ephemeralContainers:
                - name: debug
                  ports:
                    - containerPort: 9000
        ---
        apiVersion: v1
        kind: Service
        metadata: {name: web}
        spec:
          ports:
            - port: 8080
              targetPort: 80
      """.trimIndent())
      val collector = ContainerPortInlayCollector(CoroutineScope(Dispatchers.Default))
      val hinted = runReadAction {
        // PSI is read inside a read action, as the platform requires for access off the event
        // thread.
        PsiTreeUtil.findChildrenOfType(file, YAMLKeyValue::class.java).filter { collector.isValidElement(it) }.map { "${it.keyText}: ${it.valueText}" }
      }
      // The UDP port 53, the ephemeral container's port 9000 and targetPort get no hint; the order
      // follows the document.
      assertEquals(listOf("containerPort: 80", "port: 8080"), hinted)
    }

  @Test
  fun `a forwarding of a deployment's port reaches its pod and is closed once stopped`() {
    // Port 0 picks a free loopback port, which the pod's annotation below carries under the name
    // of its container port 80.
    val echo = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    thread(isDaemon = true) {
      // Each connection gets its first byte written back; runCatching lets the loop end quietly
      // once closing makes accept throw.
      while (!echo.isClosed) runCatching { echo.accept().use { it.getOutputStream().write(it.getInputStream().read()) } }
    }
    try {
      withStandInCluster("""
          apiVersion: apps/v1
          kind: Deployment
          metadata: {name: web, namespace: default}
          spec: {replicas: 1, selector: {matchLabels: {app: web}}, template: {metadata: {labels: {app: web}}, spec: {containers: [{name: nginx, image: nginx, ports: [{containerPort: 80}]}]}}}
          ---
          apiVersion: v1
          kind: Pod
          metadata: {name: web-1, namespace: default, labels: {app: web}, annotations: {standin/port-80: "${echo.localPort}"}}
          spec: {containers: [{name: nginx, image: nginx, ports: [{containerPort: 80}]}]}
          status: {phase: Running}
        """.trimIndent()) { kubeconfig, _ ->
        withExecutor(kubeconfig) { executor, context ->
          val service = KubernetesPortForwardingService.getInstance()
          // Binding port 0 and closing at once yields a free port number for the forwarding's
          // local side.
          val localPort = ServerSocket(0).use { it.localPort }
          // "$localPort:80" pairs the local port with the container's port 80, listening on
          // localhost only.
          val forwarding = ObjectPortForwarding(KubernetesObjectInfo(KubernetesEntity.Deployment, "default", "web"), listOf("localhost"), listOf("$localPort:80"))
          val process = service.startPortForwarding(executor.project, context, forwarding)
          withContext(Dispatchers.IO) {
            // Polls every 100 ms, for at most 300 rounds or about 30 s, while the process is still
            // starting.
            for (i in 1..300) if (process.state == PortForwardingState.STARTING) delay(100)
            assertEquals(PortForwardingState.ACTIVE, process.state)
            assertEquals(listOf(process), service.getPortForwardingProcesses(context))
            Socket("localhost", localPort).use {
              it.getOutputStream().write(42)
              assertEquals(42, it.getInputStream().read())
            }
            service.stopPortForwarding(context, forwarding, false)
            // The process leaves the context's list as soon as the stop call returns, before the
            // kubectl process has ended.
            assertTrue(service.getPortForwardingProcesses(context).isEmpty())
            // Waits up to about 10 s for the process to end, then 200 ms more before its state is
            // read.
            for (i in 1..100) if (process.processHandler?.isProcessTerminated != true) delay(100)
            delay(200)
            assertEquals(PortForwardingState.STOPPED, process.state)
            // Nothing listens on the local port any more, so connecting fails.
            assertTrue(runCatching { Socket("localhost", localPort).close() }.isFailure)
          }
        }
      }
    }
    finally {
      // Closing the server ends the echo thread's loop.
      echo.close()
    }
  }
}
