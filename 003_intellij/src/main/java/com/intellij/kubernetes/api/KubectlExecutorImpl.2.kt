/*
 * Builds kubectl command-line arguments: String extensions format the namespace and output flags,
 * and GeneralCommandLine extensions append arguments for following, pods, deployments, console and
 * files. The file helper reads the kubectl path from global settings to convert the path.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.wsl.getPathForFile
import java.nio.file.Path

/**
 * Fetches the settings instance on every access.
 */
private inline val globalApiSettings
  get() = KubernetesApiGlobalSettings.getInstance()

internal fun String.toNamespaceParameter() = "--namespace=$this"

internal fun String.toOutputParameter() = "--output=$this"

internal fun GeneralCommandLine.addFollowParameter() {
  addParameter("--follow=true")
}

internal fun GeneralCommandLine.addPodContainerParameters(namespace: String, name: String, container: String) {
  // The pod name goes in as a positional argument, before the container and namespace flags.
  addParameters(name, "--container=$container", namespace.toNamespaceParameter())
}

internal fun GeneralCommandLine.addDeploymentParameters(namespace: String, name: String) {
  addParameters("deployments/$name", namespace.toNamespaceParameter())
}

internal fun GeneralCommandLine.addConsoleParameters(stdin: Boolean, tty: Boolean) {
  addParameters("--stdin=$stdin", "--tty=$tty")
}

internal fun GeneralCommandLine.addFilenameParameter(path: Path) {
  val kubectlPath: KubectlPath = globalApiSettings.kubectlPath
  // The path is converted through the configured kubectl path, not passed as is.
  val filename = kubectlPath.getPathForFile(path)
  // The flag and its value are added as two separate arguments.
  addParameters("--filename", filename)
}
