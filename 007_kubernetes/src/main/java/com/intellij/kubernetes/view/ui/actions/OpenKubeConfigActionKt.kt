/*
 * Backend handler for the open-kubeconfig action. It logs a usage event, looks up the backend API
 * model for the given context, and asks the project's Navigator service to open that context's
 * kubeconfig file. The file is wrapped in a one-element set, so singleOrNull returns it and
 * navigation is scheduled directly. The titled list popup, sorted by presentable URL, serves more
 * than one file.
 */
@file:JvmName("OpenKubeConfigActionKt")

package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.vfs.VirtualFile

private val LOG = logger<OpenKubeConfigAction>()

fun openKubeConfigActionPerformed(project: Project, context: Context) {
  KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "open-kube-config")
  // A missing backend model, current context or kubeconfig file means nothing opens.
  getBackendApiModel(project, context)?.currentContextObject?.kubeConfigFile?.let {
    setOf(it).let { configFiles ->
      val navigator: Navigator = project.service()
      configFiles.singleOrNull()?.let {
        navigator.scheduleNavigateTo(it)
      } ?: JBPopupFactory.getInstance().createListPopup(object : BaseListPopupStep<VirtualFile>(KubernetesBundle.message("action.Kubernetes.OpenKubeConfig.text"), configFiles.sortedBy { it.presentableUrl }) {
        override fun onChosen(file: VirtualFile, finalChoice: Boolean): PopupStep<*>? {
          navigator.scheduleNavigateTo(file)
          return FINAL_CHOICE
        }

        override fun getTextFor(value: VirtualFile): String = value.presentableUrl
      }, 3).showInFocusCenter()
    }
  }

}
