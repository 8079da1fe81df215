/*
 * Shows one pod as a namespaced node in the service view. The pod's status phase picks one of four
 * layered icons through getPodStatusIcon. isAllNamespaces picks the mapper and is also passed to
 * the content factory, so both follow the same namespace mode. After construction,
 * addAdditionalActions adds log actions that call back into the content created by that factory.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.view.mappers.KubernetesPodMapper
import com.intellij.kubernetes.view.mappers.getPodStatusIcon
import com.intellij.kubernetes.view.ui.KubernetesPodContent
import com.intellij.kubernetes.view.ui.actions.KubernetesShowLogAction
import com.intellij.kubernetes.view.ui.actions.KubernetesShowLogsActionGroup
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import io.kubernetes.client.models.V1Pod
import javax.swing.Icon

class KubernetesPodServiceViewDescriptor(
    pod: V1Pod,
    parentDisposable: Disposable,
    project: Project,
    isAllNamespaces: Boolean
) : KubernetesNamespacedResourceServiceViewDescriptor<V1Pod, KubernetesPodContent>(
    pod
    , getPodStatusIcon(pod.getStatus().getPhase(), PodSucceededOrRunning, PodFailed, PodPending, PodUnknown)
    , parentDisposable
    , project
    , KubernetesPodMapper.getInstance(isAllNamespaces)
    , { resourceDescriptorDisposable -> KubernetesPodContent(pod, resourceDescriptorDisposable, project, isAllNamespaces) }
    ) {
    // Every status icon starts from PodUnknown as its base; the other three add a done, error or
    // process mark on top of it.
    private companion object {
        private val PodUnknown: Icon = AllIcons.RunConfigurations.Applet
        private val PodSucceededOrRunning: Icon = LayeredIcon(arrayOf(PodUnknown, AllIcons.Nodes.DoneMark))
        private val PodFailed: Icon = LayeredIcon(arrayOf(PodUnknown, AllIcons.Nodes.ErrorMark))
        private val PodPending: Icon = LayeredIcon(arrayOf(PodUnknown, AllIcons.Nodes.ProcessMark))
    }

    // Gets its container names from the pod spec, not from its status.
    override fun addAdditionalActions(addAction: (AnAction) -> Unit) {
        // An empty container list fails the size check and yields a group with no entries.
        val containerNames = resource.spec.containers.map { container ->  container.name }
        // a single container gets a plain action, several get a group with one entry per container
        val action = if (containerNames.size == 1) {
            // with makes the single container name the receiver, so this becomes the action's
            // first argument.
            with(containerNames.first()) {
                KubernetesShowLogAction(this, true, content::isLogShown, content::showLogs)
            }
        } else {
            // The group gets every container name, plus the same two content callbacks as the
            // single action.
            KubernetesShowLogsActionGroup(containerNames, content::isLogShown, content::showLogs)
        }
        // Exactly one action, single or group, is passed to the callback.
        addAction(action)
    }
}
