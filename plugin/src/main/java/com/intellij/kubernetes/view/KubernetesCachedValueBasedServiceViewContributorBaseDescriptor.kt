/*
 * Adapts a contributor to the platform's service view. The presentation is computed on demand and
 * cached in presentationValue, which the contributor clears on every refresh. The node id is the
 * resource kind, and its panel is either embedded or, when showServiceViewContentInEditor is set,
 * opened in an editor on double-click instead. Selecting the node shows a connecting message if
 * watching stopped in its default state. It then runs NodeSelectionRefresher under modal progress
 * before any editor preview.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.DefaultStopState
import com.intellij.kubernetes.util.RecomputableValue
import com.intellij.kubernetes.view.inEditor.showContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentPreviewInEditor
import com.intellij.kubernetes.view.ui.actions.createNodeCommonActionsForPopup
import com.intellij.kubernetes.view.ui.actions.createNodeCommonActionsForToolbar
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import java.awt.event.MouseEvent
import javax.swing.JComponent
import kotlinx.coroutines.launch

class KubernetesCachedValueBasedServiceViewContributorBaseDescriptor(
  private val apiModel: KubernetesApiModel,
  private val contributor: KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>
) : ServiceViewDescriptor {

  val presentationValue = RecomputableValue<ItemPresentation>(compute = PresentationValueProvider(contributor, apiModel))

  init {
    // Launched on the model's coroutine scope, so the watcher's lifetime follows that scope rather
    // than this descriptor.
    apiModel.coroutineScope.launch(block = ResourceWatcher(contributor, apiModel))
  }

  override fun getPresentation(): ItemPresentation {
    return presentationValue.getValue()
  }

  override fun getId(): String {
    return contributor.mapper.entity.kind
  }

  override fun getContentComponent(): JComponent? {
    val component = contributor.content.component
    // The panel is still created here even when it is shown in an editor instead of the embedded
    // view.
    return if (showServiceViewContentInEditor) {
      null
    } else component
  }

  override fun isContentPartVisible(): Boolean = !showServiceViewContentInEditor

  override fun getToolbarActions(): ActionGroup {
    // The toolbar and popup groups share the contributor's custom actions and a separator; they
    // differ only in the common node actions that follow.
    return DefaultActionGroup(
      contributor.createCustomActions(),
      Separator.create(),
      createNodeCommonActionsForToolbar()
    )
  }

  override fun getPopupActions(): ActionGroup {
    return DefaultActionGroup(
      contributor.createCustomActions(),
      Separator.create(),
      createNodeCommonActionsForPopup()
    )
  }

  override fun handleDoubleClick(event: MouseEvent): Boolean {
    if (!showServiceViewContentInEditor) {
      return contributor.handleDoubleClick(event)
    }
    // In editor mode a double-click always opens the panel in an editor and reports the click as
    // handled.
    showContentInEditor(
      contributor.project,
      contributor.content.component,
      this,
      presentation,
      id,
      contributor
    )
    return true
  }

  override fun onNodeSelected(selectedServices: List<Any>?) {
    if (!contributor.resourceListValue.isWatching() && contributor.resourceListValue.watchStoppedReasonFlow.value is DefaultStopState) {
      contributor.content.updateUI(KubernetesBundle.message("progress.title.connecting.to.resource"))
    }
    // Blocks the calling thread under a modal progress dialog until NodeSelectionRefresher
    // finishes, so the preview below opens only afterwards.
    runWithModalProgressBlocking(contributor.project, KubernetesBundle.message("progress.title.connecting.to.resource"), NodeSelectionRefresher(contributor, apiModel))
    if (!showServiceViewContentPreviewInEditor) {
      return
    }
    showContentInEditor(
      contributor.project,
      contributor.content.component,
      this,
      presentation,
      id,
      contributor,
      isPreview = true
    )
  }

}
