/*
 * A popup group that shows a "show all" entry, then a separator, then one toggle per container.
 * All entries share the same isLogShown and showLogs callbacks.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAware

import icons.KubernetesIcons

class KubernetesShowLogsActionGroup(containers: Iterable<String>,
                                    isLogShown: (String) -> Boolean,
                                    showLogs: (Iterable<String>) -> Unit) : DefaultActionGroup(null, true), DumbAware {

    /**
     * The children are added once, at construction, in the order the menu displays them.
     */
    init {
        templatePresentation.apply {
            text = KubernetesBundle.getText("KubernetesShowLogsActionGroup.text")
            description = KubernetesBundle.getText("KubernetesShowLogsActionGroup.description")
            icon = KubernetesIcons.ShowLogs
        }
        add(KubernetesShowAllLogsAction(containers, showLogs))
        add(Separator())
        // selfSufficient is false here, so each entry is labeled by its container name with no
        // icon, while the group itself carries the logs icon.
        containers.forEach { add(KubernetesShowLogAction(it, false, isLogShown, showLogs)) }
    }
}
