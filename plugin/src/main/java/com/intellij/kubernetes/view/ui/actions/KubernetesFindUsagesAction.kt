/*
 * Starts a Find Usages search for the selected Kubernetes resource, or for a single entry of a
 * key-value resource. Update runs on the background thread and enables the action only when there
 * is a project and a selected item with a resource. actionPerformed builds resource info from the
 * kind, name and namespace. It wraps that info in an in-cluster element and passes it to the IDE's
 * find manager.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.find.FindManager
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.references.InClusterMapResourceEntryElement
import com.intellij.kubernetes.references.InClusterResourceElement
import com.intellij.kubernetes.references.KubernetesMapResourceEntryReference
import com.intellij.kubernetes.references.KubernetesResourceReference
import com.intellij.kubernetes.view.KubernetesKeyValueServiceViewDescriptor
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class KubernetesFindUsagesAction : AnAction() {

    override fun update(event: AnActionEvent) {
        // These two conditions back the project and resource assertions in actionPerformed.
        event.presentation.isEnabledAndVisible = event.project != null && event.selectedItem?.resource != null
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun actionPerformed(event: AnActionEvent) {
        val project = event.project!!
        KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "find-usages")

        val item = event.selectedItem!!
        val resource = item.resource!!
        val model = event.getApiModel()!!
        // The name is asserted non-null, while the namespace is passed through and may stay null.
        val resourceMetadata = KubernetesResourceReference.ResourceInfo(resource.kind, resource.metadata.name!!, resource.metadata.namespace)
        // A key-value descriptor searches for its own entry, identified by item.id within the
        // resource; any other item searches for the whole resource.
        val element = when (item) {
            is KubernetesKeyValueServiceViewDescriptor<*> -> {
                val entryRef = KubernetesMapResourceEntryReference.MapEntryInfo(resourceMetadata, item.id)
                InClusterMapResourceEntryElement.forFindUsages(model, entryRef)
            }
            else -> InClusterResourceElement.forFindUsages(model, resourceMetadata)
        }
        FindManager.getInstance(project).findUsages(element)
    }

}
