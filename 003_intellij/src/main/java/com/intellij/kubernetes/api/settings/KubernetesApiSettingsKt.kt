/*
 * Constants naming the persisted Kubernetes settings state, its storage file, and the default
 * shell command.
 */
package com.intellij.kubernetes.api.settings

const val STATE_NAME = "KubernetesApiSettings"
const val STATE_STORAGE = "kubernetes-settings.xml"
const val KUBERNETES_DEFAULT_SHELL_COMMAND = "/bin/bash"
