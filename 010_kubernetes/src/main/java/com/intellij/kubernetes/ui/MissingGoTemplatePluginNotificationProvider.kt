/*
 * Shows a banner on Helm chart template files when the Go Template plugin is not enabled, and
 * offers to install and enable it. The provider is DumbAware, so the banner can also appear while
 * indexing runs. When installation finishes, every notification is refreshed, which runs this
 * check again so the banner is removed once the plugin is enabled.
 */
package com.intellij.kubernetes.ui

import com.intellij.ide.plugins.PluginManager
import com.intellij.kubernetes.helm.isChartsTemplateFile
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotifications

private val KEY = Key.create<EditorNotificationPanel>("go.template.plugin.required")

/**
 * The same id is used both to check whether the plugin is enabled and to ask for its installation.
 */
private val GO_TEMPLATE_PLUGIN_ID = PluginId.getId("org.jetbrains.plugins.go-template")

class MissingGoTemplatePluginNotificationProvider : EditorNotifications.Provider<EditorNotificationPanel>(), DumbAware {

    override fun getKey(): Key<EditorNotificationPanel> {
        return KEY
    }

    override fun createNotificationPanel(file: VirtualFile, fileEditor: FileEditor, project: Project): EditorNotificationPanel? {
        val descriptor = PluginManager.getInstance().findEnabledPlugin(GO_TEMPLATE_PLUGIN_ID)
        // The banner is hidden only when the descriptor exists and also reports itself enabled.
        if (descriptor != null && descriptor.isEnabled) return null
        if (!file.isChartsTemplateFile()) return null
        val panel = EditorNotificationPanel()
        panel.setText(KubernetesBundle.message("MissingGoTemplatePluginNotificationProvider.message"))
        panel.createActionLabel(KubernetesBundle.message("MissingGoTemplatePluginNotificationProvider.link")) {
            // Refreshing all notifications after install makes this provider run again and return
            // null.
            PluginsAdvertiser.installAndEnable(setOf(GO_TEMPLATE_PLUGIN_ID)) {
                EditorNotifications.getInstance(project).updateAllNotifications()
            }
        }
        return panel
    }

}
