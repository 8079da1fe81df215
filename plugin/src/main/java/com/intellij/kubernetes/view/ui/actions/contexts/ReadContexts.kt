package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.kubernetes.api.ContextsConfiguration
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.kubernetes.util.messageOrClass
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.runWithModalProgressBlocking

/**
 * Reads the contexts of the kubeconfig files that [kubeConfigFiles] returns, under a modal progress.
 * Files that can't be read are reported as warnings; the contexts of the others are returned.
 */
internal fun readContexts(project: Project, kubeConfigFiles: suspend () -> Collection<VirtualFile>): ContextsConfiguration =
  runWithModalProgressBlocking(project, message("group.Kubernetes.AddContexts.getting.contexts.progressTitle")) {
    val apiProvider = KubernetesApiProvider.getInstanceAsync(project)
    val (configuration, exceptions) = apiProvider.readConfiguration(kubeConfigFiles().toSet())
    if (exceptions.isNotEmpty()) {
      val notificationManager = KubernetesNotificationManager.getInstanceAsync(project)
      exceptions.forEach { exception -> notificationManager.reportWarning(exception.messageOrClass) }
    }
    configuration
  }
