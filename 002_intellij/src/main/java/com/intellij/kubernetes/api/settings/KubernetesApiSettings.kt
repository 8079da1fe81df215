package com.intellij.kubernetes.api.settings

import com.intellij.openapi.project.Project

const val STATE_NAME = "KubernetesApiSettings"
const val STATE_STORAGE = "kubernetes-settings.xml"
const val KUBERNETES_DEFAULT_SHELL_COMMAND = "/bin/bash"

/**
 * Global settings come first, then the settings of the given project; callers get both scopes in
 * that order.
 */
fun allApiSettings(project: Project): List<KubernetesApiSettings<*>> =
  listOf(
    KubernetesApiGlobalSettings.getInstance(),
    KubernetesApiProjectSettings.getInstance(project)
  )
