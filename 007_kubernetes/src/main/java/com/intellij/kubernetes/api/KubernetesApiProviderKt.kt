/*
 * Gathers independent helpers for kubeconfig handling. They turn an error state into a
 * KubectlException, log load failures by kind, and spot known exec credential plugins in user
 * entries. They also take the path part of a server URL and find the single namespace declared
 * across YAML manifests. Only extractNamespaceFromFiles suspends, and it moves its blocking file
 * reads onto the IO dispatcher.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.config.KubernetesKubeConfigParsingException
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import java.net.MalformedURLException
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

private val LOG = Logger.getInstance(KubernetesApiProvider::class.java)

const val ALL_NAMESPACES_TOKEN = "Kubernetes.All.Namespaces.Label"

/**
 * Returns the receiver unchanged when there is no error, so it can sit in a call chain. Otherwise
 * the message becomes the exception text, with no cause attached.
 */
internal fun KubernetesApiProviderInterface.KubeconfigState.throwIfErrorState() = apply {
  if (errorMessage != null) {
    throw KubectlException(errorMessage, null)
  }
}

private fun logExceptions(exceptions: List<Exception>) {
  exceptions.forEach { e ->
    if (e is KubernetesKubeConfigParsingException) {
      // Kubeconfig parsing errors are logged at error level outside unit tests; tests get only a
      // warning carrying the message.
      if (!ApplicationManager.getApplication().isUnitTestMode) {
        LOG.error(e)
      }
      else {
        LOG.warn(e.message)
      }
    }
    else {
      LOG.warnWithDebug("Configuration not loaded: " + e.message, e)
    }
  }
}


/**
 * Matching is purely textual. A user matches a known plugin when its user.exec.command equals the
 * plugin command and its exec.args contain every plugin arg. For example, gcloud with args
 * [config, auth, print-access-token] matches the gcloud entry, but gcloud with args [auth] does
 * not.
 */
fun detectNotInstalledAuthPluginsInConfig(users: List<Any>): List<KubePlugin> {
  val knownPlugins = listOf(
    KubePlugin(
      command = "aws-iam-authenticator",
      installedExecutableName = "aws-iam-authenticator",
      args = emptyList(),
      helpLink = "aws-iam-authenticator"),

    KubePlugin(
      command = "gcloud",
      installedExecutableName = "gcloud",
      args = listOf("auth", "print-access-token"),
      helpLink = "google-cloud-sdk"),

    KubePlugin(
      command = "az",
      installedExecutableName = "az",
      args = listOf("account", "get-access-token"),
      helpLink = "az"),

    KubePlugin(
      command = "kubelogin",
      installedExecutableName = "kubectl",
      args = listOf("oidc-login", "get-token"),
      helpLink = "kubectl-oidc_login"),

    KubePlugin(
      command = "dex-k8s-authenticator",
      installedExecutableName = "dex-k8s-authenticator",
      args = emptyList(),
      helpLink = "dex-k8s-authenticator"))

  val installedPlugins = mutableListOf<KubePlugin>()

  @Suppress("UNCHECKED_CAST")
  users.forEach { user ->
    (user as? Map<String, Any>)?.let {
      // Entries that are not maps, or that lack user or exec maps, are skipped via return@let.
      val userExec = (it["user"] as? Map<String, Any>) ?: return@let
      val exec = (userExec["exec"] as? Map<String, Any?>) ?: return@let

      val command = exec["command"] as? String ?: return@let
      // An exec block without an args list is skipped entirely, even for plugins whose expected
      // args are empty.
      val args = exec["args"] as? List<String>? ?: return@let

      // Known commands are distinct, so each user adds at most one plugin; the same plugin found
      // in several users is added once per user.
      installedPlugins.addAll(knownPlugins.filter { command == it.command && args.containsAll(it.args) })
    }
  }

  return installedPlugins
}

fun String.toPath() : String? = try {
  URL(this).path.ifBlank { null }
} catch (e: MalformedURLException) {
  LOG.warnWithDebug("Unable to parse cluster server URL: $this", e)
  null
}

/**
 * Deserialises given files and returns the namespace they define: `default` if none, `null` if several.
 */
suspend fun extractNamespaceFromFiles(filesPaths: List<Path>) : String? {
  // SafeConstructor restricts loading to standard YAML types rather than arbitrary classes.
  val yaml = Yaml(SafeConstructor(LoaderOptions()))
  return withContext(Dispatchers.IO) {
    runInterruptible {
      val namespaces = filesPaths
        .asSequence()
        .map { Files.readString(it) }
        .flatMap { yaml.loadAll(it) }
        .mapNotNull { it as? Map<*, *> }
        .map { (it["metadata"] as? Map<*, *>)?.get("namespace") as? String }
        .toSet()

      // Null counts as its own value, so files declaring namespace a alongside files declaring
      // none give {a, null} and return null. Only namespace-less documents give {null}, whose
      // single null element falls back to default, as does an empty input.
      if (namespaces.size > 1) null else namespaces.singleOrNull() ?: "default"
    }
  }
}
