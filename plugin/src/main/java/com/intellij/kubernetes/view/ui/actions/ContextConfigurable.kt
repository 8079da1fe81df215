/*
 * Settings page that lets the user pick one context to add. editConfigurable removes the existing
 * contexts, returns false without showing anything when none remain, and otherwise opens the page
 * through ShowSettingsUtil. createComponent fills a combo box sorted by name and preselects its
 * first entry. The lateinit combo box is set only there, so createComponent must run before
 * isModified, apply or the context property. apply adds the chosen context to the provider and
 * activates the Kubernetes service view tool window.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.execution.services.ServiceViewManager
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.KubernetesServiceViewContributor
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.SortedComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class ContextConfigurable private constructor(
  private val project: Project,
  private val displayName: String,
  internal val contexts: Collection<Context>
) : Configurable {

  /**
   * Sorted by Context.name as strings, so index 0 is the lexicographically first name; e.g.
   * contexts prod and dev preselect dev.
   */
  internal val contextComboBoxModel = SortedComboBoxModel<Context>(Comparator.comparing(Context::name))

  companion object {
    fun editConfigurable(project: Project, displayName: String, contexts: Collection<Context>): Boolean {
      val existingContexts = KubernetesApiProvider.getInstance(project).getExistingContexts()
      val availableContexts = contexts - existingContexts
      // Returns the result of ShowSettingsUtil.editConfigurable, or false when every offered
      // context already exists.
      return if (availableContexts.isEmpty()) false else ShowSettingsUtil.getInstance().editConfigurable(
        project,
        ContextConfigurable(
          project,
          displayName,
          availableContexts
        )
      )
    }
  }

  override fun getDisplayName(): String = displayName

  override fun createComponent(): JComponent =
    panel {
      row(KubernetesBundle.message("ContextConfigurable.context.to.add.title")) {
        contextComboBox = comboBox(contextComboBoxModel)
          .align(AlignX.FILL)
          .component
          .apply {
            // Each item is rendered by its name only.
            renderer = SimpleListCellRenderer.create("") { it.name }
          }
        contextComboBoxModel.setAll(contexts)
        // Guards the empty case so index 0 is never read from an empty model; with no selection,
        // isModified stays false.
        if (contextComboBoxModel.size != 0)
          context = contextComboBoxModel[0]
      }
    }

  override fun isModified(): Boolean {
    // Any selection counts as a change, so the page can be applied as soon as it opens with a
    // preselected context.
    return context != null
  }

  override fun apply() {
    context?.let { applied ->
      KubernetesApiProvider.getInstance(project).addContexts(listOf(applied))
      // The tool window is activated only if the service view reports a window id and a tool
      // window with that id exists.
      ServiceViewManager.getInstance(project)
        .getToolWindowId(KubernetesServiceViewContributor::class.java)?.let { toolWindowId ->
          ToolWindowManager.getInstance(project).getToolWindow(toolWindowId)?.activate(null)
        }
    }
  }

  override fun getHelpTopic(): String = "Kubernetes"

  private lateinit var contextComboBox: ComboBox<Context>

  /**
   * Backed by the combo box selection; the as? cast gives null when nothing is selected or the
   * item is not a Context.
   */
  private var context: Context?
    get() {
      return contextComboBox.selectedItem as? Context
    }
    set(value) {
      contextComboBox.selectedItem = value
    }
}
