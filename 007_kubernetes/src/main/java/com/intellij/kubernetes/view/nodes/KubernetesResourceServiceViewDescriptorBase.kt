/*
 * Represents one Kubernetes resource as a service-view node. It builds the node's action groups,
 * derives an id from the namespace and name, and decides whether the resource content appears
 * inline or in an editor tab. The showServiceViewContentInEditor flag drives getContentComponent,
 * isContentPartVisible and handleDoubleClick together, so inline content and editor content never
 * appear at the same time. A separate preview flag opens a preview editor tab when the node is
 * selected. On top of the parent's data, the node adds a delete provider to the UI data snapshot.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.inEditor.showContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentPreviewInEditor
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.kubernetes.view.ui.actions.KubernetesDeleteResourceProvider
import com.intellij.kubernetes.view.ui.actions.KubernetesViewYAMLAction
import com.intellij.kubernetes.view.ui.actions.createResourceActionsGroup
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent

/**
 * The node's display name is the resource's metadata name, which must be non-null here or
 * construction throws, even though getId below can cope with a missing name.
 */
abstract class KubernetesResourceServiceViewDescriptorBase<T : KubernetesObject, C : KubernetesResourceContent<T>> (
    resource: T,
    apiModel: KubernetesApiModelInterface,
    parentCoroutineScope: CoroutineScope,
    mapper: KubernetesResourceMapper<T, *>,
    icon: Icon? = null
) : KubernetesServiceViewDescriptor<T, C>(resource.metadata.name!!, icon, apiModel, parentCoroutineScope, resource, mapper), UiDataProvider {

    /**
     * The shared resource actions come first, then the subclass-specific ones. The parent places
     * this combined group after the common actions and a separator.
     */
    override fun createCustomActions() =
        DefaultActionGroup(
            createResourceActionsGroup(),
            createAdditionalCustomActions()
        )

    /**
     * Subclasses override this to add actions for their resource kind. The default empty group
     * adds no entries.
     */
    protected open fun createAdditionalCustomActions(): DefaultActionGroup {
        return DefaultActionGroup()
    }

    override fun getId(): String {
        val metadata = resource.metadata
        // Unnamed resources are identified by uid alone, without a namespace prefix
        val name = metadata.name ?: return metadata.uid ?: metadata.toString()
        // The namespace counts only for kinds the mapper marks as namespaced. A Pod "web" in
        // "prod" gets "prod/web", while a cluster-scoped Node "n1" gets just "n1". If uid is also
        // null, the metadata's string form is the last fallback.
        val namespace =  if (mapper.entity.isNamespaced) metadata.namespace else null
        return (if (namespace != null) "$namespace/" else "") + name
    }

    /**
     * Once the node is disposed it yields no component, so the service view stops showing content
     * that belongs to a torn-down node.
     */
    override fun getContentComponent(): JComponent? =
        if (isDisposed()) null
        else {
            val component = content.component
            // When content goes to the editor, returning null leaves the inline pane empty, which
            // matches isContentPartVisible returning false.
            if (showServiceViewContentInEditor) null
            else component
        }

    override fun isContentPartVisible() = !showServiceViewContentInEditor

    /**
     * In inline mode a double click runs the view-YAML action on the content component. In editor
     * mode it opens that component in an editor tab. Either way it returns true, which consumes
     * the click.
     */
    override fun handleDoubleClick(event: MouseEvent): Boolean {
        val component = content.component
        when (showServiceViewContentInEditor) {
            false -> KubernetesViewYAMLAction.perform(component, event)
            true -> apiModel.project.showContentInEditor(component, this, presentation, id, this)
        }
        return true
    }

    /**
     * The parent's context and resource data go in first. The delete provider is added after them,
     * so the platform's delete action has a provider for this node.
     */
    override fun uiDataSnapshot(sink: DataSink) {
        super.uiDataSnapshot(sink)
        sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = KubernetesDeleteResourceProvider()
    }

    /**
     * The parent's selection handling always runs first. The editor preview opens only when the
     * preview flag is on, and it passes preview = true so a preview tab is used instead of a
     * regular one.
     */
    override fun onNodeSelected(selectedServices: List<Any>?) {
        super.onNodeSelected(selectedServices)
        if (!showServiceViewContentPreviewInEditor) return
        val project = apiModel.project
        val component = content.component
        project.showContentInEditor(component, this, presentation, id, this, preview = true)
    }
}
