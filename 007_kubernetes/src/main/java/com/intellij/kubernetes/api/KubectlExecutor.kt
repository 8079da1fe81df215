/*
 * Helpers that append kubectl arguments to an ExecutionFlowParametersBuilder and resolve shared
 * settings such as the shell path and the log publisher. Namespace strings share a special
 * all-namespaces label. toNamespaceParameter turns that label into a flag and nullIfAllNamespaces
 * turns it into null, so both must check for the same label.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.api.execution.ExecutionFlowParametersBuilder
import com.intellij.kubernetes.api.execution.addParameter
import com.intellij.kubernetes.api.execution.addParameters
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.wsl.getPathForFile
import com.intellij.openapi.project.Project

import java.nio.file.Path

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
fun ExecutionFlowParametersBuilder.fillSpecifyingContextParameters(kubeconfigPath: String, contextName: String) {
  // Each flag and its value go in as separate tokens, for example "--kubeconfig", path,
  // "--context", name.
  addParameters("--kubeconfig", kubeconfigPath)
  addParameters("--context", contextName)
}


/**
 * The project setting takes priority over the global one. If both are null, /bin/sh is used.
 */
@ApiStatus.Internal
fun getDefaultShellBinPath(project: Project): String =
  KubernetesApiProjectSettings.getInstance(project).shellCommand
  ?: getApiGlobalSettings().shellCommand
  ?: "/bin/sh"


fun logPublisher(project: Project, context: Context, interceptFoxus: Boolean = true): ClusterLogPublisher {
  // When no model exists for the context, this returns a plain ClusterLogPublisher instead of
  // failing, so callers still get a publisher.
  val apiModel = KubernetesApiProvider.getInstance(project).findModel(context) ?: return ClusterLogPublisher()
  return LogHandlerPublisher(apiModel, interceptFoxus)
}

private fun getApiGlobalSettings() = KubernetesApiGlobalSettings.getInstance()


/**
 * For example, "kube-system" becomes "--namespace=kube-system", while the all-namespaces label
 * becomes "--all-namespaces".
 */
internal fun String.toNamespaceParameter() = when (this) {
  "Kubernetes.All.Namespaces.Label" -> "--all-namespaces"
  else -> "--namespace=$this"
}

internal fun String.toOutputParameter() = "--output=$this"

internal fun ExecutionFlowParametersBuilder.addFollowParameter() {
  addParameter("--follow=true")
}

internal fun ExecutionFlowParametersBuilder.addPodContainerParameters(name: String, container: String) {
  addParameters(name, "--container=$container")
}

internal fun ExecutionFlowParametersBuilder.addDeploymentParameters(name: String) {
  addParameters("deployments/${name}")
}

@ApiStatus.Internal
fun ExecutionFlowParametersBuilder.addConsoleParameters(stdin: Boolean, tty: Boolean) {
  addParameters("--stdin=$stdin", "--tty=$tty")
}

internal fun ExecutionFlowParametersBuilder.addFilenameParameter(path: Path) {
  // The path goes through getPathForFile with the configured kubectl path instead of being passed
  // as it is.
  addParameters("--filename", getPathForFile(getApiGlobalSettings().kubectlPath, path))
}

internal fun String?.nullIfAllNamespaces() = if (this == "Kubernetes.All.Namespaces.Label") null
else this
