/*
 * Warns in Helm chart template files when the Go template plugin is missing or disabled. Its link
 * either installs the plugin or opens the plugin settings to enable it. The provider is
 * dumb-aware, and after an install all editor notifications are refreshed.
 */
package com.intellij.kubernetes.ui

import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.EditorNotifications
import java.util.function.Function
import javax.swing.JComponent

class MissingGoTemplatePluginNotificationProvider : EditorNotificationProvider, DumbAware {
  override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent>? {
    if (!Chart.isChartsTemplateFile(file)) return null
    val pluginId = PluginId.getId("org.jetbrains.plugins.go-template")
    val descriptor = PluginManagerCore.getPlugin(pluginId)
    // An installed and enabled plugin means no banner. Later, a null descriptor means the plugin
    // is not installed, and a present but disabled one means only enabling is needed.
    if (descriptor?.isEnabled == true) return null

    return Function { fileEditor ->
      val panel = EditorNotificationPanel(fileEditor, EditorNotificationPanel.Status.Warning)
      panel.text = KubernetesBundle.message("MissingGoTemplatePluginNotificationProvider.message")
      if (descriptor == null) {
        panel.createActionLabel(KubernetesBundle.message("MissingGoTemplatePluginNotificationProvider.install.plugin")) {
          // The callback refreshes every editor's notifications, so this provider is asked again
          // and returns null once the plugin is enabled.
          PluginsAdvertiser.installAndEnable(
            project, setOf(pluginId)
          ) { EditorNotifications.getInstance(project).updateAllNotifications() }
        }
      } else {
        panel.createActionLabel(KubernetesBundle.message("MissingGoTemplatePluginNotificationProvider.enable.plugin")) {
          PluginManagerConfigurable.showPluginConfigurableAndEnable(project, setOf(descriptor))
        }
      }
      panel
    }
  }
}
