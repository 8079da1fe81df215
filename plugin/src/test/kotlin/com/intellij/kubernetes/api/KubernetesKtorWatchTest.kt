/*
 * The first test starts StandInCluster with a kubeconfig in a temp folder and opens a pod watch.
 * It then runs the kubectl binary on PATH three times, create, apply and delete, and takes one
 * event after each call. The second test answers every request with a 403 Status from a bare
 * HttpServer and expects the first hasNext of the watch to throw ProxyRequiredException. Each
 * server is closed in finally.
 */
package com.intellij.kubernetes.api

import com.google.gson.reflect.TypeToken
import io.ktor.http.HttpMethod
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.util.Watch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import standin.cluster.StandInCluster
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/**
 * Job: watch a kind. The watch the model's value would start (behind the provider's licence check) gets the created, changed
 * and deleted pods from the stand-in cluster, on the request path the watch factory builds.
 */
class KubernetesKtorWatchTest {
  @Test
  fun `a pod watch reports the pod added, modified and deleted`() {
    val folder = Files.createTempDirectory("kube")
    val kubeconfig = folder.resolve("standin.yaml")
    // The same kubeconfig path is passed to kubectl through --kubeconfig below, so kubectl reaches
    // this cluster.
    val cluster = StandInCluster.start(kubeconfig)
    try {
      runBlocking {
        val path = KubernetesEntity.Pod.apiPathSegments("default", true).joinToString("/", "/", "/")
        val request = buildKtorRequest(path, HttpMethod.Get, listOf(io.kubernetes.client.openapi.Pair("timeoutSeconds", "0")),
                                       mapOf("Accept" to "application/json"), cluster.url)
        val watch = KubernetesKtorWatch<V1Pod>(this, createKtorClient(), request,
                                               TypeToken.getParameterized(Watch.Response::class.java, V1Pod::class.java))
        val manifest = folder.resolve("pod.yaml")
        // Rewrites the manifest before each call, always for pod web in default, so the three
        // calls act on one object and only the image changes. If kubectl is still running after
        // the 60-second wait, exitValue throws, and the test fails.
        fun kubectl(vararg args: String, image: String = "nginx") {
          Files.writeString(manifest, "apiVersion: v1\nkind: Pod\nmetadata: {name: web, namespace: default}\n" +
                                      "spec: {containers: [{name: app, image: $image}]}\n")
          // inheritIO sends kubectl's output to the test's own console.
          val process = ProcessBuilder("kubectl", "--kubeconfig", kubeconfig.toString(), *args, "-f", manifest.toString())
            .inheritIO().start()
          process.waitFor(60, TimeUnit.SECONDS)
          assertEquals(0, process.exitValue())
        }
        val events = watch.iterator()
        // Takes one event per kubectl call, waiting at most 30 seconds for each.
        suspend fun next() = withTimeout(30_000) { events.hasNext(); events.next() }
        kubectl("create")
        val added = next()
        // Changes the image from nginx to nginx:2, so the MODIFIED event carries the new spec that
        // is checked below.
        kubectl("apply", image = "nginx:2")
        val modified = next()
        kubectl("delete")
        val deleted = next()
        watch.close()
        assertEquals(listOf("ADDED", "MODIFIED", "DELETED"), listOf(added, modified, deleted).map { it.type })
        assertEquals("nginx:2", modified.`object`.spec?.containers?.single()?.image)
      }
    }
    finally {
      cluster.close()
    }
  }
  @Test
  fun `a watch the server forbids ends with the proxy required`() {
    // Port 0 picks a free port; a backlog of 0 leaves the queue length to the system default.
    val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
      val status = """{"kind":"Status","apiVersion":"v1","status":"Failure","reason":"Forbidden","code":403}""" + "\n"
      // A length of 0 makes the body chunked, so the Status JSON can be written without a declared
      // length.
      exchange.sendResponseHeaders(403, 0)
      exchange.responseBody.use { it.write(status.toByteArray()) }
    }
    server.start()
    try {
      runBlocking {
        val request = buildKtorRequest("/api/v1/watch/pods/", HttpMethod.Get, emptyList(), emptyMap(), "http://127.0.0.1:${server.address.port}")
        val watch = KubernetesKtorWatch<V1Pod>(this, createKtorClient(), request,
                                               TypeToken.getParameterized(Watch.Response::class.java, V1Pod::class.java))
        // The inner runBlocking lets assertThrows call suspending code. The 30-second withTimeout
        // stops a hang, and the expected type shows that a Forbidden answer becomes
        // ProxyRequiredException.
        assertThrows(ProxyRequiredException::class.java) { runBlocking { withTimeout(30_000) { watch.iterator().hasNext() } } }
      }
    }
    finally {
      server.stop(0)
    }
  }
}
