/*
 * Tests the port-forwarding options of a PostgreSQL data source against a cluster built from a
 * YAML manifest. They cover the options editor loading contexts, namespaces and resources, storing
 * and reloading its config, and reporting an unknown context. They also cover the connection
 * interceptor running kubectl port-forward and rewriting the JDBC URL, the data source made by the
 * database integration, and how KubernetesProviderForDB shares or refuses forwards. Cluster tests
 * go through withCluster, which creates the pods, starts the host, opens a temporary project and
 * points the kubectl executor at the kubeconfig. Swing state is read and changed through
 * invokeAndWait, and asynchronous list loading is awaited by polling.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.AbstractDatabaseConfigurable
import com.intellij.database.dataSource.DataSourceConfigurable
import com.intellij.database.dataSource.DatabaseConnectionInterceptor.SimpleProtoConnection
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.DatabaseDriver
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.database.dataSource.url.JdbcUrlParser
import com.intellij.kubernetes.api.KubectlExecutor
import com.intellij.kubernetes.api.KubeConfigReader
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.database.KubernetesDatabaseCredentials
import com.intellij.kubernetes.database.KubernetesDatabaseIntegration
import com.intellij.kubernetes.database.KubernetesPortForwardingDataSourceConfig
import com.intellij.kubernetes.database.KubernetesPortForwardingDatabaseType
import com.intellij.kubernetes.withHost
import com.intellij.kubernetes.withStandInCluster
import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import javax.swing.JComboBox
import javax.swing.JTextField
import javax.swing.SwingUtilities

/**
 * Jobs: the Kubernetes options of a data source, connecting through `kubectl port-forward`, and the data source that the
 * port-forwarding hint creates, against the stand-in cluster. They begin behind the cluster API's licence check: with the contexts of the kubeconfig and the kubectl
 * executor configured with it, as the API provider would hand them on.
 */
class KubernetesDbTest {
  @Test
  fun `the options list a context's namespaces and resources from the cluster, and the choices are kept with the data source`() =
    withCluster { project, contexts ->
      val dataSource = postgres()
      val provider = KubernetesPortForwardingDataSourceOptionProvider()
      assertTrue(provider.isApplicable(dataSource))
      val editor = provider.getEditor(dataSource, dataContext(project, dataSource))
      // Destructuring relies on the depth-first order of allComponents: the first four combo boxes
      // are context, namespace, resource type and resource, and the first two text fields are the
      // local and container ports. Reordering the editor's layout silently rebinds these names.
      val (context, namespace, resourceType, resource) = components<JComboBox<*>>(editor.component)
      val (hostPort, containerPort) = components<JTextField>(editor.component)
      // The local port defaults to the port of the data source's URL.
      assertEquals("5432", hostPort.text)
      // Choosing the first context, sorted by name, makes the editor load that context's
      // namespaces asynchronously, so the list is polled rather than read at once.
      SwingUtilities.invokeAndWait { context.selectedItem = contexts.first() }
      awaitItems(namespace, listOf("default", "other"))
      // Both choices are made before waiting, so the resource list that loads holds only the pod
      // web of namespace default.
      SwingUtilities.invokeAndWait {
        resourceType.selectedItem = "Pod"
        namespace.selectedItem = "default"
      }
      awaitItems(resource, listOf("web"))
      SwingUtilities.invokeAndWait { containerPort.text = "5432" }
      // store writes the editor's value into the data source, and loadConfig reads it back, so
      // equality shows the choices survive the round trip.
      provider.store(dataSource, editor.value)
      // Matches the choices made above: the first context, namespace default, type Pod, resource
      // web and 5432 for both ports.
      val stored = KubernetesDBPortForwardingConfig(false, "standin", "default", "Pod", "web", "5432", "5432")
      assertEquals(stored, KubernetesPortForwardingDataSourceOptionProvider.loadConfig(dataSource))
      // A new editor shows the stored choices before its lists are loaded, and gives them back.
      provider.edit(dataSource, dataContext(project, dataSource))
      assertEquals(stored, KubernetesPortForwardingDataSourceOptionProvider.loadConfig(dataSource))
    }

  @Test
  fun `a stored resource stays chosen once the page has loaded the resources`() =
    withCluster(secondPod = "api") { project, _ ->
      val dataSource = postgres()
      val provider = KubernetesPortForwardingDataSourceOptionProvider()
      val stored = KubernetesDBPortForwardingConfig(true, "standin", "default", "Pod", "web", "5432", "5432")
      provider.store(dataSource, stored)
      val editor = provider.getEditor(dataSource, dataContext(project, dataSource))
      // reset runs on the event thread, as Swing components need, and fills the fields from the
      // stored config before the lists have loaded.
      SwingUtilities.invokeAndWait { editor.reset(provider.load(dataSource)) }
      // Index 3 is the resource combo box, by the same component order as in the first test. The
      // list is expected as api then web, although web is created first.
      awaitItems(components<JComboBox<*>>(editor.component)[3], listOf("api", "web"))
      // The value is read only after loading, so equality shows that filling the resource list did
      // not drop the stored resource.
      assertEquals(stored, editor.value)
    }

  @Test
  fun `a context the cluster does not answer for is reported on the data source page and to the notifications`() =
    withCluster { project, _ ->
      val notifications = mutableListOf<Notification>()
      // The listener may be called off the test thread, so the list is guarded by its own lock
      // both here and in the polling loop.
      project.messageBus.connect().subscribe(Notifications.TOPIC, object : Notifications {
        override fun notify(notification: Notification) {
          synchronized(notifications) { notifications += notification }
        }
      })
      val dataSource = postgres()
      val editor = KubernetesPortForwardingDataSourceOptionProvider().getEditor(dataSource, dataContext(project, dataSource))
      // The context name is not in the kubeconfig, so the editor's query for it fails, and that
      // failure is expected on the message bus.
      SwingUtilities.invokeAndWait { components<JComboBox<*>>(editor.component).first().selectedItem = "missing" }
      val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
      // Polls every 50 ms for up to 30 seconds. If nothing arrives, single() below fails on the
      // empty list.
      while (synchronized(notifications) { notifications.isEmpty() } && System.nanoTime() < deadline) Thread.sleep(50)
      // single() also fails if the failure was reported more than once.
      val shown = synchronized(notifications) { notifications.single() }
      assertTrue(shown.content.contains("missing"), shown.content)
    }

  @Test
  fun `connecting starts kubectl port-forward for the data source, and its failure is reported with kubectl's error`() =
    withCluster { project, _ ->
      val dataSource = postgres()
      // The pod gone does not exist in the cluster, so kubectl port-forward ends with a NotFound
      // error.
      KubernetesPortForwardingDataSourceOptionProvider().store(dataSource, KubernetesDBPortForwardingConfig(
        true, "standin", "default", "Pod", "gone", "15432", "5432"))
      // The proto connection starts with the data source's own URL, which is expected to change
      // only after a forward succeeds.
      val proto = SimpleProtoConnection(project, object : DatabaseConnectionPoint {
        override fun getDataSource() = dataSource
      }, dataSource.url!!)
      val interceptor = KubernetesConnectionInterceptor()
      // runBlocking calls the suspending interceptor from the test thread, and assertThrows
      // catches what it throws.
      val error = assertThrows(Exception::class.java) { runBlocking { interceptor.interceptConnection(proto, false) } }
      // The cluster has no such pod, so kubectl ends with its error and the URL stays as it was.
      assertTrue(error.message.orEmpty().contains("Problem during starting port forwarding process"), error.toString())
      assertTrue(error.message.orEmpty().contains("Error from server (NotFound)"), error.toString())
      assertEquals("jdbc:postgresql://db.example:5432/app", proto.url)
    }

  @Test
  fun `a forward that starts rewrites the JDBC URL to kubectl's local port, whose bytes reach the server behind the pod`() =
    ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
      withCluster(server.localPort) { project, _ ->
        val dataSource = postgres()
        // Binding port 0 gets a free port, and closing the socket at once leaves that port for
        // kubectl to bind.
        val localPort = ServerSocket(0).use { it.localPort }
        KubernetesPortForwardingDataSourceOptionProvider().store(dataSource, KubernetesDBPortForwardingConfig(
          true, "standin", "default", "Pod", "web", "$localPort", "5432"))
        val proto = SimpleProtoConnection(project, object : DatabaseConnectionPoint {
          override fun getDataSource() = dataSource
        }, dataSource.url!!)
        // True means the interceptor took over the connection. The URL keeps its database name but
        // points at localhost and the forwarded port.
        assertTrue(runBlocking { KubernetesConnectionInterceptor().interceptConnection(proto, false) })
        assertEquals("jdbc:postgresql://localhost:$localPort/app", proto.url)
        // Writes seven bytes through the forward and closes the client side.
        Socket("localhost", localPort).use { it.getOutputStream().write("startup".toByteArray()) }
        // accept waits up to 30 seconds for the forwarded connection and otherwise fails with a
        // timeout.
        server.soTimeout = 30_000
        // readNBytes(7) reads exactly the length of the text written above.
        server.accept().use { assertEquals("startup", String(it.getInputStream().readNBytes(7))) }
      }
    }

  /**
   * Exactly one KubernetesDatabaseIntegration extension must be registered, or single() fails. The
   * data source it makes must take its driver, user and password from the config, with a URL built
   * from host, local port and database name.
   */
  @Test
  fun `the port-forwarding hint's data source is made by the registered integration, and connecting it forwards the port again`() =
    withCluster { project, _ ->
      val localPort = ServerSocket(0).use { it.localPort }
      // What the hint hands on for a forwarded postgres pod, with the credentials of its manifest.
      KubernetesDatabaseIntegration.EP_NAME.extensionList.single().createDatabaseDataSource(project, KubernetesPortForwardingDataSourceConfig(
        "127.0.0.1", localPort, 5432, KubernetesPortForwardingDatabaseType.POSTGRES, "web", "Pod", "default", "standin",
        KubernetesDatabaseCredentials("app", "s3cr3t", "orders")))
      // The new project had no data sources, so the created one is the only one.
      val dataSource = LocalDataSourceManager.getInstance(project).dataSources.single()
      // The password is read back through DatabaseCredentials, so the test checks what the
      // integration saved there.
      assertEquals(listOf("PostgreSQL", "jdbc:postgresql://127.0.0.1:$localPort/orders", "app", "s3cr3t"),
                   listOf(dataSource.databaseDriver?.name, dataSource.url, dataSource.username, DatabaseCredentials.getInstance().loadPassword(dataSource).toString()))
      val proto = SimpleProtoConnection(project, object : DatabaseConnectionPoint {
        override fun getDataSource() = dataSource
      }, dataSource.url!!)
      // Connecting the created data source starts the forward again, and only the host in its URL
      // changes, to localhost.
      assertTrue(runBlocking { KubernetesConnectionInterceptor().interceptConnection(proto, false) })
      assertEquals("jdbc:postgresql://localhost:$localPort/orders", proto.url)
    }

  @Test
  fun `a forward being started is shared by connections with the same settings, and a failed one is started anew`() =
    withCluster { project, _ ->
      val provider = KubernetesProviderForDB.getInstance(project)
      val config = KubernetesDBPortForwardingConfig(true, "standin", "default", "Pod", "gone", "15433", "5432")
      // Starts a forward for the config and returns a Future for it.
      val first = provider.startPortForwardingOrGetExistingProcess(config)
      // A second call with an equal config, made while the first is pending, returns the very same
      // Future.
      assertSame(first, provider.startPortForwardingOrGetExistingProcess(config))
      // The pod gone does not exist, so the Future ends in an exception within 30 seconds.
      assertThrows(Exception::class.java) { first.get(30, TimeUnit.SECONDS) }
      // Once the forward has failed it is no longer reused, and the same config starts a new one.
      assertNotSame(first, provider.startPortForwardingOrGetExistingProcess(config))
    }

  @Test
  fun `a forward whose settings lack the resource type, or whose kubectl does not start, fails instead of waiting`() =
    withCluster { project, _ ->
      val provider = KubernetesProviderForDB.getInstance(project)
      // A null resource type makes the call throw at once instead of returning a Future.
      val incomplete = KubernetesDBPortForwardingConfig(true, "standin", "default", null, "web", "15434", "5432")
      assertThrows(Exception::class.java) { provider.startPortForwardingOrGetExistingProcess(incomplete) }
      // The next connection is refused too, not handed the first one's forward, which nothing would complete.
      assertThrows(Exception::class.java) { provider.startPortForwardingOrGetExistingProcess(incomplete) }
      // Points kubectl at a name inside a new empty directory, so no executable exists there. The
      // start failure is expected from the Future as ExecutionException rather than thrown by the
      // call.
      KubernetesApiGlobalSettings.getInstance().kubectlPathString = Files.createTempDirectory("bin").resolve("kubectl").toString()
      val config = KubernetesDBPortForwardingConfig(true, "standin", "default", "Pod", "web", "15435", "5432")
      assertThrows(ExecutionException::class.java) { provider.startPortForwardingOrGetExistingProcess(config).get(30, TimeUnit.SECONDS) }
    }

  /**
   * Runs on a plain host without a cluster, since neither case reaches kubectl.
   */
  @Test
  fun `a data source without forwarding is left alone, and one with a setting missing is refused before kubectl runs`() = withHost { application ->
    val project = application.openProject(Files.createTempDirectory("project"))
    val dataSource = postgres()
    val proto = SimpleProtoConnection(project, object : DatabaseConnectionPoint {
      override fun getDataSource() = dataSource
    }, dataSource.url!!)
    val interceptor = KubernetesConnectionInterceptor()
    // With no forwarding config stored, the interceptor returns false and leaves the connection to
    // proceed as it is.
    assertFalse(runBlocking { interceptor.interceptConnection(proto, false) })
    // The null namespace makes the next connection fail with IllegalStateException, and its
    // message names the data source app.
    KubernetesPortForwardingDataSourceOptionProvider().store(dataSource, KubernetesDBPortForwardingConfig(
      true, "standin", null, "Pod", "web", "15432", "5432"))
    val error = assertThrows(IllegalStateException::class.java) { runBlocking { interceptor.interceptConnection(proto, false) } }
    assertEquals("Namespace for kubernetes port forwarding is null or blank in app", error.message)
  }

  /**
   * Runs [block] on a project whose kubectl executor is configured with the stand-in cluster's kubeconfig, with its
   * context names; the port 5432 of the pod web, and of the pod [secondPod] if one is named, is forwarded to [podPort] on this
   * machine.
   */
  private fun withCluster(podPort: Int = 0, secondPod: String? = null, block: (Project, List<String>) -> Unit) {
    // The pods are joined into one multi-document YAML with --- separators. Each pod's annotation
    // carries podPort, which defaults to 0.
    withStandInCluster(listOfNotNull("web", secondPod).joinToString("\n---\n") { name -> """
        apiVersion: v1
        kind: Pod
        metadata: {name: $name, namespace: default, annotations: {standin/port-5432: "$podPort"}}
        spec: {containers: [{name: postgres, image: postgres, ports: [{containerPort: 5432}]}]}
        status: {phase: Running}
      """.trimIndent() }) { kubeconfig, _ ->
      withHost { application ->
        val project = application.openProject(Files.createTempDirectory("project"))
        // Refreshing makes the newly written kubeconfig visible to the virtual file system, and !!
        // fails the test if it is still not found.
        val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(kubeconfig)!!
        // The executor is configured before the body runs so that its kubectl calls use this
        // cluster. The context names come sorted from the same kubeconfig.
        val contexts = runBlocking {
          KubectlExecutor.getInstance(project).updateConfiguration(setOf(file))
          KubeConfigReader(setOf(file))().first.contexts.keys.sorted()
        }
        block(project, contexts)
      }
    }
  }

  /**
   * The driver's URL pattern has named groups for host, port and database. The first test's
   * default local port 5432 matches the port in this URL.
   */
  private fun postgres() = LocalDataSource().apply {
    name = "app"
    url = "jdbc:postgresql://db.example:5432/app"
    databaseDriver = DatabaseDriver("PostgreSQL", listOf(JdbcUrlParser("jdbc:postgresql://(?<host>[^:/?]+)(?::(?<port>\\d+))?/(?<database>[^?]*).*")))
  }

  /**
   * Answers only the project and configurable keys and returns null for any other key.
   */
  private fun dataContext(project: Project, dataSource: LocalDataSource): DataContext {
    val configurable = DataSourceConfigurable(dataSource)
    return DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        AbstractDatabaseConfigurable.CONFIGURABLE.name -> configurable
        else -> null
      }
    }
  }

  /**
   * The order follows allComponents, which the destructuring in the tests relies on. Combo boxes
   * are not descended into, so their inner text field is not counted among the editor's text
   * fields.
   */
  private inline fun <reified T> components(container: Container): List<T> = allComponents(container).filterIsInstance<T>()

  /** The components in [container], depth first; a combo box's own editor is left out. */
  private fun allComponents(container: Container): List<Component> =
    container.components.flatMap { listOf(it) + if (it is Container && it !is JComboBox<*>) allComponents(it) else emptyList() }

  /**
   * Polls the model every 50 ms until its items equal expected, in order. After 30 seconds,
   * assertEquals reports the last items seen.
   */
  private fun awaitItems(comboBox: JComboBox<*>, expected: List<String>) {
    val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
    var items: List<Any?> = emptyList()
    while (System.nanoTime() < deadline) {
      // The model is read on the event thread, so the read does not race with the editor filling
      // it.
      SwingUtilities.invokeAndWait { items = (0 until comboBox.model.size).map { comboBox.model.getElementAt(it) } }
      if (items == expected) return
      Thread.sleep(50)
    }
    assertEquals(expected, items)
  }
}
