/*
 * Base for a project-scoped kubectl executor built on BaseExecutor. At construction, each instance
 * creates one temporary YAML file under the project's Kubernetes VFS root and keeps its path.
 * saveConfiguration writes text to that file and getConfiguration reads it back. Both switch to
 * the IO dispatcher, so the blocking file access stays off the caller's thread. Callers get the
 * registered implementation as a project service through the companion, either directly or from a
 * coroutine.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.settings.KubeConfig
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.view.vfs.KubernetesVfsRoot
import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import io.kubernetes.client.common.KubernetesListObject
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.yaml.YAMLFileType

abstract class KubectlExecutor(project: Project): BaseExecutor(project) {

  /**
   * Fixed for the object's lifetime: every save overwrites this same file and every read returns
   * its current text, so when several callers write, the last saveConfiguration wins.
   */
  val configurationPath: Path

  init {
    val tempRoot = KubernetesVfsRoot.getInstance(project)
    // The default extension comes without a leading dot, so one is prepended on the next line; for
    // example, yml becomes the suffix .yml.
    val extension = YAMLFileType.YML.getDefaultExtension()
    configurationPath = tempRoot.createTempFile("config", ".$extension")
  }

  open suspend fun getVersion(kubectlPath: WslOrNativePath = KubernetesApiGlobalSettings.getInstance().kubectlPath): String? {
    TODO()
  }

  open suspend fun getConfiguration(kubeConfigFiles: List<VirtualFile> = KubeConfig.kubeConfigFiles(project)): String =
    withContext(Dispatchers.IO) {
      // Decodes as UTF-8, the same encoding that saveConfiguration writes with, so the text read
      // back matches the text saved.
      Files.readString(configurationPath, Charsets.UTF_8)
    }

  suspend fun saveConfiguration(content: String): Path =
    withContext(Dispatchers.IO) {
      // Kotlin's toByteArray defaults to UTF-8. Files.write without options creates the file if it
      // is absent and truncates it first, so no tail of older, longer content survives the new
      // text.
      Files.write(configurationPath, content.toByteArray())
      // Returns the fixed path rather than a new file, so repeated calls always give the same
      // location.
      configurationPath
    }

  open suspend fun <L: KubernetesListObject> list(
    context: Context,
    entity: KubernetesEntity<*, L>,
    namespace: String? = null
  ): L? {
    TODO()
  }

  open suspend fun read(
    context: Context,
    entity: KubernetesEntity<*, *>,
    name: String,
    namespace: String? = null
  ): String? {
    TODO()
  }

  open suspend fun describe(
    context: Context,
    entity: KubernetesEntity<*, *>,
    name: String,
    namespace: String? = null
  ): String? {
    TODO()
  }

  open suspend fun delete(
    context: Context,
    entity: KubernetesEntity<*, *>,
    name: String,
    namespace: String? = null
  ): String? {
    TODO()
  }

  open suspend fun downloadCustomResourceDefinitions(
    context: Context,
    onOutput: (String) -> Unit
  ) {
    TODO()
  }

  open suspend fun downloadOpenApi(context: Context, onOutput: (String) -> Unit) {
    TODO()
  }

  open suspend fun streamPodLog(
    context: Context,
    namespace: String,
    name: String,
    container: String,
    onProcessReady: (ProcessHandler) -> Unit,
    ): Int? {
      TODO()
    }

  open suspend fun downloadPodLog(
    context: Context,
    namespace: String,
    name: String,
    container: String,
    onOutput: (String) -> Unit,
    ){
    TODO()
  }

  open suspend fun attachPodConsole(
    context: Context,
    namespace: String,
    name: String,
    container: String,
    stdin: Boolean,
    tty: Boolean,
    onProcessReady: (ProcessHandler) -> Unit,
  ): Int?  {
    TODO()
  }

  open suspend fun runPodShell(context: Context,
    namespace: String,
    name: String,
    container: String,
    onProcessReady: (ProcessHandler) -> Unit,
  ): Int?  {
    TODO()
  }

  open suspend fun forwardPortsToPod(context: Context,
    namespace: String,
    resourceType: String,
    name: String,
    portForwarding: PortForwarding,
    onProcessReady: (ProcessHandler) -> Unit,
  ): Int?  {
    TODO()
  }

  open suspend fun streamDeploymentLog(context: Context,
    namespace: String,
    name: String,
    onProcessReady: (ProcessHandler) -> Unit,
  ): Int?  {
    TODO()
  }

  open suspend fun downloadDeploymentLog(context: Context,
    namespace: String,
    name: String,
    onOutput: (String) -> Unit,
  ) {
    TODO()
  }

  open suspend fun create(context: Context,
    path: Path,
    onCommandLine: (String) -> Unit,
  ): Int?  {
    TODO()
  }

  open suspend fun apply(context: Context,
    paths: List<Path>,
    onCommandLine: (String) -> Unit,
  ): Int?  {
    TODO()
  }

  open suspend fun delete(context: Context,
    paths: List<Path>,
    onCommandLine: (String) -> Unit,
  ): Int?  {
    TODO()
  }

  companion object {

    fun getInstance(project: Project): KubectlExecutor {
      // Blocking lookup of the project-level service; the concrete class is whichever
      // implementation is registered for KubectlExecutor.
      return project.service<KubectlExecutor>()
    }

    suspend fun getInstanceAsync(project: Project): KubectlExecutor? {
      // Suspending variant for coroutine callers; the return type is nullable, so callers must
      // handle a null result.
      return project.serviceAsync<KubectlExecutor>()
    }
  }

}
