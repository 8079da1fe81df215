package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.view.vfs.KubernetesVfsRoot
import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.yaml.YAMLFileType

/**
 * Runs kubectl for the contexts of a project. Every context command reads the merged
 * configuration at [configurationPath], which [updateConfiguration] writes from the kubeconfig
 * files of the project.
 */
abstract class KubectlExecutor(val project: Project) {

  /**
   * The merged kubeconfig handed to kubectl with `--kubeconfig`; one file per executor, under the
   * project's temp directory, with a YAML extension so it opens as YAML.
   */
  val configurationPath: Path =
    KubernetesVfsRoot.getInstance(project).createTempFile("config", ".${YAMLFileType.YML.defaultExtension}")

  /**
   * Merges the given kubeconfig files with kubectl and writes the result to [configurationPath].
   */
  suspend fun updateConfiguration(kubeConfigFiles: Set<VirtualFile>) {
    val configuration = getConfiguration(kubeConfigFiles)
    withContext(Dispatchers.IO) {
      Files.writeString(configurationPath, configuration)
    }
  }

  abstract suspend fun getVersion(kubectlPath: WslOrNativePath = KubernetesApiGlobalSettings.getInstance().kubectlPath): String

  /**
   * The configuration merged from [kubeConfigFiles], flattened into one self-contained kubeconfig.
   */
  abstract suspend fun getConfiguration(kubeConfigFiles: Set<VirtualFile>): String

  /**
   * Runs `kubectl proxy` for [context] on [port] and returns its exit code once it stops.
   */
  abstract suspend fun runProxyForContextOnPort(context: Context, port: Int): Int

  /**
   * The kubectl plugins found on this machine, one name a line.
   */
  abstract suspend fun getInstalledPlugins(context: Context): List<String>

  abstract suspend fun <L : KubernetesListObject> list(context: Context, entity: KubernetesEntity<*, L>, namespace: String?): L

  abstract suspend fun <T : KubernetesObject> read(context: Context, entity: KubernetesEntity<T, *>, resource: T, describe: Boolean): String

  abstract suspend fun <T : KubernetesObject> delete(context: Context, entity: KubernetesEntity<T, *>, resource: T): String

  abstract suspend fun downloadCustomResourceDefinitions(context: Context, onOutput: (String) -> Unit)

  abstract suspend fun streamPodLog(context: Context, namespace: String, name: String, container: String,
                                    onProcessReady: (ProcessHandler) -> Unit): Int

  abstract suspend fun downloadPodLog(context: Context, namespace: String, name: String, container: String, onOutput: (String) -> Unit)

  abstract suspend fun attachPodConsole(context: Context, namespace: String, name: String, container: String,
                                        stdin: Boolean, tty: Boolean, onProcessReady: (ProcessHandler) -> Unit): Int

  abstract suspend fun runPodShell(context: Context, namespace: String, name: String, container: String,
                                   onProcessReady: (ProcessHandler) -> Unit): Int

  abstract suspend fun forwardPortsToPod(context: Context, entity: KubernetesEntity<*, *>, namespace: String, name: String,
                                         portForwarding: PortForwarding, onProcessReady: (ProcessHandler) -> Unit): Int

  abstract suspend fun streamDeploymentLog(context: Context, namespace: String, name: String,
                                           onProcessReady: (ProcessHandler) -> Unit): Int

  abstract suspend fun downloadDeploymentLog(context: Context, namespace: String, name: String, onOutput: (String) -> Unit)

  abstract suspend fun create(context: Context, path: Path): Int

  abstract suspend fun apply(context: Context, paths: List<Path>): Int

  abstract suspend fun delete(context: Context, paths: List<Path>): Int

  abstract suspend fun downloadOpenApi(context: Context, onOutput: (String) -> Unit)

  companion object {
    fun getInstance(project: Project): KubectlExecutor = project.service<KubectlExecutor>()

    suspend fun getInstanceAsync(project: Project): KubectlExecutor = project.serviceAsync<KubectlExecutor>()
  }
}

/**
 * The publisher of the cluster log of [context]: the console of its model, or a plain
 * [ClusterLogPublisher] when no model for the context is loaded.
 */
fun logPublisher(project: Project, context: Context): ClusterLogPublisher {
  val apiModel = KubernetesApiProvider.getInstance(project).findModel(context) ?: return ClusterLogPublisher()
  return LogHandlerPublisher(apiModel)
}

internal fun String.toNamespaceParameter() = "--namespace=$this"
