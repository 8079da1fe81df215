package com.intellij.kubernetes.api

/**
 * An authentication plugin that a kubeconfig user may run through `exec`.
 *
 * @param pluginName the name shown to the user
 * @param command the `exec` command that runs the plugin
 * @param args the `exec` arguments that tell this plugin apart
 * @param helpLink where to read how to install it, null if there is no such page
 * @param pluginNameAsInKubectl the name under which `kubectl plugin list` reports it
 */
data class KubePlugin(val pluginName: String,
                      val command: String,
                      val args: List<String>,
                      val helpLink: String?,
                      val pluginNameAsInKubectl: String)
