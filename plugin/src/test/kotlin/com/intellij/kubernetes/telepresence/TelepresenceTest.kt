package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubectlExecutor
import com.intellij.kubernetes.api.KubeConfigReader
import com.intellij.kubernetes.api.RequestFailedException
import com.intellij.kubernetes.api.ResultCollector
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.install.InstallationResult
import com.intellij.kubernetes.install.SuccessfulInstallation
import com.intellij.kubernetes.withHost
import com.intellij.kubernetes.wsl.getPathForFile
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.cluster.StandInCluster
import standin.host.HostApplication
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Jobs: connect to a cluster context and quit, install the traffic manager, create an interception, see it in the
 * list and leave it, set up the interception of debug with Telepresence's before-run task, install telepresence.
 * They run through the project's telepresence executor with the telepresence program on the path (the stand-in one, against the stand-in cluster); the api model that would hand
 * on its context lies behind the provider's licence check, so the tests take the context from the kubeconfig and the
 * configuration from the kubectl executor, as the provider would hand them on.
 */
class TelepresenceTest {
  private val folder = Files.createTempDirectory("telepresence")
  private val kubeconfig = folder.resolve("standin.yaml")
  private val cluster = StandInCluster.start(kubeconfig)

  @AfterEach
  fun stop() {
    System.clearProperty("standin.download.mirror")
    cluster.close()
  }

  @Test
  fun `connect asks for the traffic manager, which is installed, then connects to the context and quits`() = withTelepresence { shared ->
    assertEquals(TelepresenceAvailability.DEAMON_NOT_STARTED, shared.getAvailability())
    assertTrue(shared.lastDetectedVersion!! >= TelepresenceModel.MINIMAL_REQUIRED_VERSION)
    val missing = connectInstallingTrafficManager(shared)
    // the console filter offers to install the traffic manager on the line that asks for it
    assertNotNull(missing.lines().firstNotNullOfOrNull { HelmInstallFilter().applyFilter(it, it.length) }, missing)
    assertTrue(kubectl("get", "deployments", "-n", "ambassador", "-o", "name").contains("deployment.apps/traffic-manager"))
    assertEquals(TelepresenceAvailability.AVAILABLE, shared.getAvailability())
    val status = shared.getUserDaemonStatus()!!
    assertEquals("standin", status.get("kubernetes_context").asString)
    assertEquals("Connected", status.get("status").asString)
    shared.run("quit")
    assertEquals("Not connected", shared.getUserDaemonStatus()!!.get("status").asString)
  }

  @Test
  fun `an interception is created for a workload, listed with its port and left`() = withTelepresence { shared ->
    createWorkload()
    connectInstallingTrafficManager(shared)
    // as the create-interception dialog passes the chosen workload and ports
    val options = TelepresenceInterceptOptions(ports = listOf("8080"), options = emptyList())
    shared.run("intercept", "web", *options.ports.map { "--port=$it" }.toTypedArray(), *options.options.toTypedArray())
    val interception = TelepresenceObjectList.wrap(parseInterceptionsList(shared.run("list").lines())).items.single()
    assertEquals("web", interception.interceptName)
    assertEquals("web", interception.workload)
    assertEquals("Deployment", interception.workloadKind)
    assertEquals("8080", interception.getPort())
    shared.run("leave", interception.interceptName!!)
    assertEquals(emptyList<TelepresenceObject>(), parseInterceptionsList(shared.run("list").lines()))
  }

  @Test
  fun `the registered before-run task sets up the interception that the debug dialog gives it`() = withTelepresence { shared ->
    val provider = (ApplicationManager.getApplication() as HostApplication).extensions("com.intellij.stepsBeforeRunProvider").filterIsInstance<SetupTelepresenceInterceptionTaskProvider>().single()
    assertEquals(SETUP_TELEPRESENCE_INTERCEPTION_PROVIDER_ID, provider.id)
    createWorkload()
    connectInstallingTrafficManager(shared)
    // the task of the new run configuration, as the dialog makes it
    val task = SetupTelepresenceInterceptionTask().apply {
      loadState(SetupTelepresenceInterceptionTaskState().apply {
        contextName = "standin"; namespace = "default"; interceptName = "web"; interceptedServiceName = "web"; localPort = "9090"
      })
    }
    val state = task.state
    shared.run("intercept", state.interceptedServiceName!!, "--port=${state.localPort}")
    // the task finds the running interception by its name and reuses it when its port and workload match
    val running = parseInterceptionsList(shared.run("list").lines()).single { it.interceptName == state.interceptName }
    assertEquals(state.localPort, running.getPort())
    assertEquals(state.interceptedServiceName, running.workload)
  }

  @Test
  fun `telepresence is downloaded and installed`() {
    val mirror = Files.createTempDirectory("mirror")
    val release = Files.createDirectories(mirror.resolve("download/tel2oss/releases/download/v$TELEPRESENCE_INSTALL_VERSION"))
    Files.writeString(release.resolve("telepresence-linux-amd64"), "#!/bin/sh\necho telepresence\n")
    System.setProperty("standin.download.mirror", "https://app.getambassador.io/=${mirror.toUri()}")
    withHost { application ->
      val result = CompletableFuture<InstallationResult>()
      downloadAndInstallTelepresence(application.openProject(Files.createTempDirectory("project"))) { result.complete(it) }
      // the download runs on a pooled thread
      val binary = (result.get(30, TimeUnit.SECONDS) as SuccessfulInstallation).binary
      assertEquals("#!/bin/sh\necho telepresence\n", Files.readString(binary))
      assertTrue(Files.isExecutable(binary))
    }
  }

  private fun createWorkload() {
    val manifest = Files.writeString(folder.resolve("web.yaml"), """
      {"apiVersion": "apps/v1", "kind": "Deployment", "metadata": {"name": "web", "namespace": "default"},
       "spec": {"selector": {"matchLabels": {"app": "web"}},
                "template": {"metadata": {"labels": {"app": "web"}}, "spec": {"containers": [{"name": "web", "image": "nginx"}]}}}}
    """.trimIndent())
    kubectl("create", "-f", manifest.toString())
  }

  /** connect's parameters, as the telepresence executor takes them from the kubectl executor and the context (of the kubeconfig). */
  private lateinit var connect: Array<String>

  /**
   * Connects, which fails for the missing traffic manager, installs the traffic manager with the command the
   * telepresence executor runs and connects again; the error of the first connect.
   */
  private suspend fun connectInstallingTrafficManager(shared: TelepresenceSharedExecutor): String {
    val missing = assertThrows<RequestFailedException> { shared.run(*connect) }
    shared.run("helm", "upgrade", "--values", "-", "-o", "yaml", "--wrm-if-not-exists")
    shared.run(*connect)
    return missing.message!!
  }

  /** Runs telepresence with [parameters] through [TelepresenceSharedExecutor.telepresenceProcess]; its output, or the failure with its error. */
  private suspend fun TelepresenceSharedExecutor.run(vararg parameters: String): String {
    val collector = ResultCollector()
    telepresenceProcess(null) { addParameters(*parameters) }.collect(collector)
    return collector.stdOutOrThrow
  }

  private fun withTelepresence(block: suspend (TelepresenceSharedExecutor) -> Unit) = withHost { application ->
    val project: Project = application.openProject(Files.createTempDirectory("project"))
    runBlocking {
      val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(kubeconfig)!!
      val context = KubeConfigReader(setOf(file))().first.contexts.getValue("standin")
      val executor = KubectlExecutor.getInstance(project)
      executor.updateConfiguration(setOf(file))
      val configuration = getPathForFile(KubernetesApiGlobalSettings.getInstance().kubectlPath, executor.configurationPath)
      connect = arrayOf("connect", "--kubeconfig", configuration, "--context", context.name, "--namespace", "default")
      try {
        block(project.service<TelepresenceSharedExecutor>())
      }
      finally {
        project.service<TelepresenceSharedExecutor>().run("quit", "-s")
      }
    }
  }

  private fun kubectl(vararg args: String): String {
    val process = ProcessBuilder("kubectl", "--kubeconfig", kubeconfig.toString(), *args).redirectErrorStream(true).start()
    val output = process.inputStream.bufferedReader().readText()
    process.waitFor(60, TimeUnit.SECONDS)
    assertEquals(0, process.exitValue(), output)
    return output
  }
}
