/*
 * Describes the single top-level "Telepresence Interception" node of the services view. Its
 * content panel, current selection and API model all come from the contributor passed in. The
 * contributor's content component serves as the panel, and the currently selected interception is
 * handed to actions under the interception key. The toolbar and the popup both offer the
 * create-interception-from-list action, and a double click can open the same panel in an editor
 * tab.
 */
package com.intellij.kubernetes.telepresence.serviceView

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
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
import javax.swing.JComponent

class TelepresenceServiceViewDescription(private val contributor: TelepresenceServiceViewContributor) : ServiceViewDescriptor, UiDataProvider {
  /**
   * Held as a RecomputableValue rather than a fixed field, and getPresentation reads its current
   * value on every call.
   */
  val presentationValue: RecomputableValue<ItemPresentation> = RecomputableValue<ItemPresentation> {
    PresentationData().apply {
      addText("Telepresence Interception", SimpleTextAttributes.REGULAR_ATTRIBUTES)
      setIcon(AllIcons.Modules.Split)
    }
  }

  override fun uiDataSnapshot(sink: DataSink) {
    // The selection changes as the user picks rows, so each snapshot carries whichever item is
    // selected at the moment it is taken.
    sink.set(TELEPRESENCE_INTERCEPTION_KEY, contributor.content.selectedItem)
  }

  override fun getPresentation(): ItemPresentation = presentationValue.value

  override fun getId(): String = "Telepresence.Interception"

  override fun getContentComponent(): JComponent? = contributor.content.component

  override fun getToolbarActions(): ActionGroup = DefaultActionGroup(createToolbarAndPopupActions())

  override fun getPopupActions(): ActionGroup = DefaultActionGroup(createToolbarAndPopupActions())

  private fun createToolbarAndPopupActions(): DefaultActionGroup =
    DefaultActionGroup(
      ActionManager.getInstance().getAction("Telepresence.CreateInterceptionFromList")
    )

  override fun handleDoubleClick(event: MouseEvent): Boolean {
    // When in-editor display is off, the click is reported as unhandled. Otherwise the
    // contributor's component opens in an editor under this node's presentation and id, and the
    // click counts as handled.
    if (!showServiceViewContentInEditor) return false
    showContentInEditor(contributor.apiModel.project, contributor.content.component, this, presentation, id, contributor)
    return true
  }
}
