package com.intellij.kubernetes.view.ui.settings

import com.intellij.kubernetes.api.settings.KubernetesApiSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem

/**
 * Settings panel with the kube config files, each kept in the project or in the global settings.
 */
internal class KubernetesConfigurationSettingsPanel private constructor(project: Project)
  : KubernetesScopedValuesSettingsPanel(project, KubernetesBundle.message("KubernetesConfigurationSettingsPanel.pathColumn.name")),
    Disposable {

  override fun askForValue(): String? =
    Messages.showInputDialog(
      KubernetesBundle.message("KubernetesConfigurationSettingsPanel.addPath.message"),
      KubernetesBundle.message("KubernetesConfigurationSettingsPanel.addPath.title"),
      null)

  override fun getValues(settings: KubernetesApiSettings<*>): Set<String> =
    settings.getConfigFiles().mapTo(LinkedHashSet()) { it.path }

  /** Paths that name no local file are dropped, as the settings keep files only. */
  override fun setValues(settings: KubernetesApiSettings<*>, values: Set<String>) {
    val fileSystem = LocalFileSystem.getInstance()
    settings.setConfigFiles(values.mapNotNullTo(LinkedHashSet()) { fileSystem.findFileByPath(it) })
  }

  override fun dispose() {}

  companion object {
    fun createComponent(project: Project): KubernetesConfigurationSettingsPanel =
      KubernetesConfigurationSettingsPanel(project)
  }
}
