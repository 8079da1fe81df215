package com.intellij.kubernetes.view.ui.settings

import com.intellij.kubernetes.api.settings.KubernetesApiSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

/**
 * Settings panel with the namespaces known beside the cluster's own, each kept in the project or in
 * the global settings.
 */
internal class KubernetesNamespacesSettingsPanel(project: Project)
  : KubernetesScopedValuesSettingsPanel(project, KubernetesBundle.message("KubernetesNamespacesSettingsPanel.namespaceColumn.name")) {

  override fun askForValue(): String? =
    Messages.showInputDialog(
      KubernetesBundle.message("KubernetesNamespacesSettingsPanel.addNamespace.message"),
      KubernetesBundle.message("KubernetesNamespacesSettingsPanel.addNamespace.title"),
      null)

  override fun getValues(settings: KubernetesApiSettings<*>): Set<String> = settings.getNamespaces()

  override fun setValues(settings: KubernetesApiSettings<*>, values: Set<String>) {
    settings.setNamespaces(values)
  }
}
