/*
 * A toggle action for one container's log. Its checked state comes from isLogShown, and toggling
 * calls showLogs. When selfSufficient, it shows generic text and the logs icon; otherwise the
 * container name is the text and there is no icon.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware

import icons.KubernetesIcons

class KubernetesShowLogAction(private val container: String,
                              selfSufficient: Boolean,
                              private val isLogShown: (String) -> Boolean,
                              private val showLogs: (Iterable<String>) -> Unit) : ToggleAction(
    if (selfSufficient) KubernetesBundle.getText("KubernetesShowLogAction.text") else container,
    KubernetesBundle.getText("KubernetesShowLogAction.description", container),
    if (selfSufficient) KubernetesIcons.ShowLogs else null), DumbAware {

    /**
     * The callback is asked again on each presentation update, so the check mark follows it.
     */
    override fun isSelected(e: AnActionEvent) = isLogShown(container)

    /**
     * The requested state is ignored: checking or unchecking "web" both call showLogs(["web"]).
     */
    override fun setSelected(e: AnActionEvent, state: Boolean) {
        showLogs(listOf(container))
    }
}
