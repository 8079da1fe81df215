/*
 * Describes the Telepresence interception node in the Services view. It gives the node a fixed
 * title and icon, and shows the contributor's content component. The same single action appears in
 * both the toolbar and the popup. A double-click can open that content in an editor tab, and the
 * current selection is published to actions through a data key. Most members delegate to the
 * contributor, which owns the content, the API model and the disposal lifetime.
 */
package com.intellij.kubernetes.telepresence.serviceView

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.telepresence.TELEPRESENCE_INTERCEPTION_KEY
import com.intellij.kubernetes.util.RecomputableValue
import com.intellij.kubernetes.view.inEditor.showContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentInEditor
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.ui.SimpleTextAttributes
import java.awt.event.MouseEvent

class TelepresenceServiceViewDescription(
    private val contributor: TelepresenceServiceViewContributor
) : ServiceViewDescriptor, UiDataProvider {

    /**
     * getPresentation reads this value, so the node's text and icon come from this lambda.
     */
    val presentationValue: RecomputableValue<ItemPresentation> = RecomputableValue(getValue = {
        PresentationData().apply {
            addText("Telepresence Interception", SimpleTextAttributes.REGULAR_ATTRIBUTES)
            setIcon(AllIcons.Modules.Split)
        }
    })

    override fun getPresentation() = presentationValue.value

    override fun getId() = "Telepresence.Interception"

    override fun getContentComponent() = contributor.content.component

    /**
     * Each call builds a new group, so the toolbar and the popup never share one group instance.
     */
    override fun getToolbarActions(): ActionGroup {
        return DefaultActionGroup(createToolbarAndPopupActions())
    }

    override fun getPopupActions(): ActionGroup {
        return DefaultActionGroup(createToolbarAndPopupActions())
    }

    /**
     * The action is looked up by its registered id on every call rather than being cached.
     */
    private fun createToolbarAndPopupActions(): DefaultActionGroup {
        return DefaultActionGroup(
            ActionManager.getInstance().getAction("Telepresence.CreateInterceptionFromList"))
    }

    override fun handleDoubleClick(event: MouseEvent): Boolean {
        // Returning false leaves the double-click unhandled, so the default Services view
        // behaviour applies.
        if (!showServiceViewContentInEditor) {
            return false
        }

        // Passing the contributor as parentDisposable ties the editor copy of the content to the
        // contributor's lifetime.
        showContentInEditor(
            project = contributor.apiModel.project,
            content = contributor.content.component,
            serviceViewDescription = this,
            presentation = presentation,
            displayName = id,
            parentDisposable = contributor
        )
        return true
    }

    override fun uiDataSnapshot(sink: DataSink) {
        // Actions that read this key get whichever item is selected in the contributor's content
        // at the moment of the snapshot.
        sink[TELEPRESENCE_INTERCEPTION_KEY] = contributor.content.selectedItem
    }

    override fun onNodeSelected(selectedServices: List<Any>?) {
        // Selection only logs a usage event; the selected services are ignored.
        KubernetesUsageTriggerCollector.SERVICE_VIEW_NODE_SELECTED_EVENT.log(contributor.apiModel.project, javaClass)
    }
}
