/*
 * Builds the Kubernetes settings page: an API version combo box, a table of spec sources with add
 * and remove buttons, and a button that starts a forced re-download on a pooled thread. Data flows
 * both ways through KubernetesProjectOptions. reset copies the stored state into the controls.
 * populate copies the controls into an options object, which isModified compares with the stored
 * state and apply writes into it before calling modelAccessor.reset(). createComponent must run
 * first, since it fills the combo box and calls reset.
 */
package com.intellij.kubernetes.config

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesModelAccessor
import com.intellij.kubernetes.i18n.KubernetesBundle.getText
import com.intellij.kubernetes.model.EMBEDDED_SPEC_VERSIONS
import com.intellij.kubernetes.toAbsolutePathOrUrl
import com.intellij.kubernetes.ui.SpecSourceTableView
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.AnActionButton
import com.intellij.ui.AnActionButtonRunnable
import com.intellij.ui.LayeredIcon
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UI
import java.awt.Color
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.util.Optional
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.annotations.Nls

class KubernetesConfigurable(private val project: Project) : Configurable {

  /**
   * Resolved lazily on first use, then reused by isModified, apply and reset.
   */
  private val settings by lazy {
    KubernetesProjectSettings.getInstance(project)
  }
  internal val modelAccessor by lazy {
    KubernetesModelAccessor.getInstance(project)
  }
  private val apiVersionComboBox = ComboBox<String>()
  internal val specTable = SpecSourceTableView(project)

  override fun createComponent(): JComponent? {
    // This first item stands for a null apiVersion; populate and reset translate between the two.
    apiVersionComboBox.addItem(LATEST_API_VERSION_ITEM)
    // Embedded versions are added after the latest item, in reverse of their stored order.
    EMBEDDED_SPEC_VERSIONS
      .toList()
      .reversed()
      .forEach { apiVersionComboBox.addItem(it) }

    val apiVersionPanel = UI.PanelFactory.grid()
      .add(UI.PanelFactory.panel(apiVersionComboBox)
             .withLabel(getText("KubernetesConfigurable.apiVersionTitle") + ":")
             .withComment(getText("KubernetesConfigurable.apiVersionComment")))
      .createPanel()

    // Wraps the spec table with a toolbar whose add button shows a dropdown icon and opens a
    // popup.
    val crdListPanel = ToolbarDecorator
      .createDecorator(specTable)
      .setAddIcon(LayeredIcon(IconUtil.getAddIcon(), AllIcons.General.Dropdown))
      .setAddAction(object : AnActionButtonRunnable {
        override fun run(actionButton: AnActionButton) {
          val group = DefaultActionGroup()
          // The labels are padded with a space on each side before being shown in the popup.
          group.add(AddSpecFilesAction(' ' + getText("KubernetesConfigurable.crdSpec.add.files.title") + ' ', this@KubernetesConfigurable))
          group.add(AddSpecUrlAction(' ' + getText("KubernetesConfigurable.crdSpec.add.url.title") + ' ', this@KubernetesConfigurable))

          // The popup offers the two add actions and is shown at the button's preferred point. The
          // !! on that point throws if the button has none.
          val popup = PopupFactoryImpl.ActionGroupPopup(null,
                                                        group,
                                                        actionButton.dataContext,
                                                        false,
                                                        false,
                                                        false,
                                                        false,
                                                        null,
                                                        -1,
                                                        null,
                                                        null)
          val preferredPopupPoint = actionButton.preferredPopupPoint!!
          popup.show(preferredPopupPoint)
        }
      })
      .setRemoveAction(object : AnActionButtonRunnable {
        override fun run(actionButton: AnActionButton) {
          // Removes only the selected rows from the table; stored settings stay unchanged until
          // apply.
          TableUtil.removeSelectedItems(specTable)
        }
      })
      .createPanel()

    val resetCachePanel = JPanel(GridBagLayout())
    // One constraints object is reused for three cells by bumping gridx. The last cell is an empty
    // filler that takes all spare space, so the button and label stay at the left.
    val gc = GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, JBUI.insets(4, 0, 0, 0), 10, 0)
    val doneLabel = JBLabel("")
    doneLabel.foreground = Color(0, 127, 0)
    doneLabel.font = doneLabel.font.deriveFont(Font.BOLD)
    val button = JButton(getText("KubernetesConfigurable.crdSpec.force.redownload"))
    button.addActionListener(object : ActionListener {
      override fun actionPerformed(event: ActionEvent) {
        // The task is only submitted here, so "Done" appears at once, not when the re-download
        // finishes.
        ApplicationManager.getApplication().executeOnPooledThread(ForcedRedownloadTask(this))
        doneLabel.text = "Done"
      }
    })
    resetCachePanel.add(
      UI.PanelFactory.panel(button)
        .withComment(getText("KubernetesConfigurable.crdSpec.force.redownload.comment"))
        .moveCommentRight()
        .resizeX(false)
        .createPanel(),
      gc)

    gc.gridx++
    resetCachePanel.add(doneLabel, gc)

    gc.gridx++
    gc.fill = GridBagConstraints.BOTH
    gc.weightx = 1.0
    gc.weighty = 1.0
    resetCachePanel.add(JPanel(), gc)


    val mainPanelBuilder = UI.PanelFactory.grid()
      .add(UI.PanelFactory.panel(apiVersionPanel))
      .add(UI.PanelFactory.panel(crdListPanel))
      .add(UI.PanelFactory.panel(resetCachePanel))
    // Fills the controls from stored state before the panel is returned, so a freshly opened page
    // compares as unmodified.
    reset()

    return mainPanelBuilder.createPanel()
  }

  companion object {
    private val LATEST_API_VERSION_ITEM = getText("KubernetesConfigurable.latestVersion")
  }

  override fun isModified(): Boolean {
    // Builds fresh options from the controls and compares them with the stored state by equality.
    val effectiveSettings = KubernetesProjectOptions()
    populate(effectiveSettings)
    return effectiveSettings != settings.state
  }

  override fun apply() {
    // Writes into the stored state object in place, replacing its spec source list.
    populate(settings.state)
    modelAccessor.reset()
  }

  private fun populate(settings: KubernetesProjectOptions) {
    // The cast assumes the combo box holds a String selection.
    val s = apiVersionComboBox.selectedItem as String
    settings.apiVersion = if (s != LATEST_API_VERSION_ITEM) s else null
    settings.specSources.clear()
    val items = specTable.items
    // Example rows "a.yaml", "  " and "a.yaml": the blank row is dropped and distinct removes the
    // repeat, leaving one source. Duplicates are removed before paths are made absolute, so a
    // relative row and its absolute form can both remain. The !! throws if the project has no base
    // path.
    settings.specSources.addAll(items
                                  .asSequence()
                                  .filter { !StringUtil.isEmptyOrSpaces(it.pathOrUrl) }
                                  .distinct()
                                  .map { SpecSource(toAbsolutePathOrUrl(project.basePath!!, it.pathOrUrl, true)) })
  }

  override fun reset() {
    // A null stored apiVersion is shown as the latest item.
    val apiVersion = Optional.ofNullable(settings.state.apiVersion).orElse(LATEST_API_VERSION_ITEM)
    apiVersionComboBox.selectedItem = apiVersion
    val model = specTable.model
    // The table gets a new list built from the effective spec paths or URLs, not from the raw
    // stored specSources.
    model.items = ArrayList(settings.getEffectiveCrdSpecPathsOrUrls(project).map { SpecSource(it) })
  }

  override fun getHelpTopic(): String? {
    return "Kubernetes"
  }

  @Nls
  override fun getDisplayName(): String {
    return "Kubernetes"
  }
}
