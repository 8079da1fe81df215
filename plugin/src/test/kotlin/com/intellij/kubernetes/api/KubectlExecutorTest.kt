package com.intellij.kubernetes.api

import com.intellij.kubernetes.withHost
import com.intellij.kubernetes.withStandInCluster
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * Jobs: list (one namespace and all, and the custom resources of a definition), read, describe, delete resources, follow and download a pod's log, the cluster's OpenAPI schema and its custom resource definitions, through the kubectl executor with a
 * context of the kubeconfig (behind the provider's licence check), against the stand-in cluster.
 */
class KubectlExecutorTest {
  @Test
  fun `the executor lists, reads, describes, follows and downloads the log of and deletes a pod, lists the custom resources of a definition, and downloads the schema and definitions`() {
    withStandInCluster("""
        apiVersion: v1
        kind: Pod
        metadata: {name: web, namespace: default, annotations: {standin/log: "hello from web"}}
        spec: {containers: [{name: nginx, image: nginx}]}
        ---
        apiVersion: v1
        kind: Pod
        metadata: {name: db, namespace: other}
        spec: {containers: [{name: postgres, image: postgres}]}
        ---
        apiVersion: apiextensions.k8s.io/v1
        kind: CustomResourceDefinition
        metadata: {name: crontabs.stable.example.com}
        spec: {group: stable.example.com, scope: Namespaced, names: {plural: crontabs, kind: CronTab},
               versions: [{name: v1, served: true, storage: true, schema: {openAPIV3Schema: {type: object}}}]}
      """.trimIndent()) { kubeconfig, _ ->
      // An object of the definition's kind, once the definition is stored.
      val crontab = Files.writeString(kubeconfig.resolveSibling("crontab.yaml"), "apiVersion: stable.example.com/v1\nkind: CronTab\nmetadata: {name: nightly, namespace: default}\nspec: {cronSpec: '0 0 * * *'}")
      val createdCrontab = ProcessBuilder("kubectl", "--kubeconfig", kubeconfig.toString(), "create", "-f", crontab.toString())
        .inheritIO().start().also { it.waitFor(60, TimeUnit.SECONDS) }.exitValue()
      assertEquals(0, createdCrontab)
      withExecutor(kubeconfig) { executor, context ->
        // The custom resources node lists the objects of each definition by the entity made from it.
        val definition = executor.list(context, KubernetesEntity.CustomResourceDefinition, null).items.single()
        val crontabs = executor.list(context, KubernetesEntity.createCustomResource(definition, true), "default").items
        assertEquals(listOf("CronTab nightly"), crontabs.map { "${it.kind} ${it.metadata?.name}" })
        val pod = executor.list(context, KubernetesEntity.Pod, "default").items.single()
        assertEquals("web", pod.metadata?.name)
        // No namespace: all namespaces.
        assertEquals(listOf("db", "web"), executor.list(context, KubernetesEntity.Pod, null).items.map { it.metadata?.name })
        // The resource's YAML, as View YAML, Compare with Cluster and Reload from Cluster put it in the editor.
        val yaml = executor.read(context, KubernetesEntity.Pod, pod, false).lines()
        assertEquals("apiVersion: v1", yaml.first())
        assertTrue(yaml.containsAll(listOf("kind: Pod", "  name: web", "  - image: nginx", "    name: nginx")), yaml.joinToString("\n"))
        assertTrue(executor.read(context, KubernetesEntity.Pod, pod, true).contains("Image:"))
        val log = StringBuilder()
        executor.downloadPodLog(context, "default", "web", "nginx") { log.append(it) }
        assertTrue(log.contains("hello from web"), log.toString())
        val followed = StringBuffer()
        executor.streamPodLog(context, "default", "web", "nginx") { handler ->
          handler.addProcessListener(object : com.intellij.execution.process.ProcessListener {
            override fun onTextAvailable(event: com.intellij.execution.process.ProcessEvent, outputType: com.intellij.openapi.util.Key<*>) {
              if (outputType == com.intellij.execution.process.ProcessOutputTypes.STDOUT) followed.append(event.text)
            }
          })
        }
        assertTrue(followed.contains("hello from web"), followed.toString())
        val openApi = StringBuilder()
        executor.downloadOpenApi(context) { openApi.append(it) }
        assertTrue(openApi.contains("\"swagger\""), openApi.toString())
        val definitions = StringBuilder()
        executor.downloadCustomResourceDefinitions(context) { definitions.append(it) }
        assertTrue(definitions.contains("kind: CustomResourceDefinition"), definitions.toString())
        executor.delete(context, KubernetesEntity.Pod, pod)
        assertEquals(0, executor.list(context, KubernetesEntity.Pod, "default").items.size)
      }
    }
  }

  @Test
  fun `exec and port-forward hand their running process to the caller, and its exit code comes back`() {
    withStandInCluster { kubeconfig, _ ->
      withExecutor(kubeconfig) { executor, context ->
        val handlers = mutableListOf<com.intellij.execution.process.ProcessHandler>()
        // There is no pod "missing", so kubectl ends with an error; the stand-in cluster answers no exec or port-forward anyway.
        val shellExit = executor.runPodShell(context, "default", "missing", "app") { handlers += it }
        val forwardExit = executor.forwardPortsToPod(context, KubernetesEntity.Pod, "default", "missing",
                                                     com.intellij.kubernetes.view.execution.PortForwarding(listOf("127.0.0.1"), listOf("18080:80"))) { handlers += it }
        assertEquals(2, handlers.size)
        assertTrue(handlers.all { it.isProcessTerminated })
        assertTrue(shellExit != 0 && forwardExit != 0, "exit codes $shellExit, $forwardExit")
      }
    }
  }
}

/** Runs [block] with the project's executor and the stand-in context of [kubeconfig], as the provider would hand them on. */
internal fun withExecutor(kubeconfig: Path, block: suspend (KubectlExecutor, Context) -> Unit) = withHost { application ->
  val project = application.openProject(Files.createTempDirectory("project"))
  runBlocking {
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(kubeconfig)!!
    val context = KubeConfigReader(setOf(file))().first.contexts.getValue("standin")
    val executor = KubectlExecutor.getInstance(project)
    executor.updateConfiguration(setOf(file))
    block(executor, context)
  }
}
