/*
 * Builds the Kubernetes settings page. It has two combo boxes for the API and kustomize versions,
 * a table of spec sources, and a button that forces the specs to be downloaded again.
 * createComponent fills the controls, lays out the panels and then calls reset to load the stored
 * values. isModified and apply both turn the control values into state objects through populate.
 * isModified compares fresh objects against the stored state, while apply writes into the stored
 * state and then refreshes the models.
 */
package com.intellij.kubernetes.config

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesModelAccessor
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.DEFAULT_KUSTOMIZE_VERSION
import com.intellij.kubernetes.model.EMBEDDED_SPEC_VERSIONS
import com.intellij.kubernetes.model.EmbeddedKustomizeVersion
import com.intellij.kubernetes.ui.SpecSourceTableView
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.Function
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UI
import java.awt.Color
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.annotations.Nls

class KubernetesConfigurable(private val project: Project) : Configurable {

    companion object {
        /**
         * The "latest" entry is a localized label in angle brackets. populate turns it into a null
         * apiVersion and reset turns null back into it, so the label itself is never saved as a
         * version.
         */
        private val LATEST_API_VERSION_ITEM = "<${KubernetesBundle.message("KubernetesConfigurable.latestVersion")}>"
    }

    /**
     * The settings services are lazy, so they are first looked up when reset runs from
     * createComponent or when isModified or apply runs.
     */
    private val projectSettings by lazy { KubernetesProjectSettings.getInstance(project) }
    private val ideSettings by lazy { KubernetesIdeSettings.getInstance() }

    /**
     * Used by apply to reset this project's model and by the redownload button to clear its cache.
     */
    internal val modelAccessor by lazy { KubernetesModelAccessor.getInstance(project) }

    private val apiVersionComboBox = ComboBox<String>()
    private val kustomizeVersionComboBox = ComboBox<EmbeddedKustomizeVersion>()
    internal val specTable = SpecSourceTableView(project).also { it.visibleRowCount = 15 }

    override fun getHelpTopic() = "Kubernetes"

    @Nls
    override fun getDisplayName() = KubernetesBundle.message("KubernetesConfigurable.displayName")

    override fun createComponent(): JComponent? {
        // The latest entry goes first, followed by the embedded versions in the reverse of their
        // EMBEDDED_SPEC_VERSIONS order.
        apiVersionComboBox.addItem(LATEST_API_VERSION_ITEM)
        EMBEDDED_SPEC_VERSIONS.toList().reversed().forEach { apiVersionComboBox.addItem(it) }

        // Each enum constant is shown by the bundle title keyed by its name, for example
        // "EmbeddedKustomizeVersion.<name>.title".
        kustomizeVersionComboBox.setRenderer(
            SimpleListCellRenderer.create("", Function { KubernetesBundle.message("EmbeddedKustomizeVersion.${it.name}.title") }))
        EmbeddedKustomizeVersion.values().reversed().forEach { kustomizeVersionComboBox.addItem(it) }

        val apiVersionPanel = UI.PanelFactory.grid()
            .add(UI.PanelFactory.panel(apiVersionComboBox)
                     .withLabel(KubernetesBundle.message("KubernetesConfigurable.apiVersionTitle") + ":"))
            .add(UI.PanelFactory.panel(kustomizeVersionComboBox)
                     .withLabel(KubernetesBundle.message("KubernetesConfigurable.kustomizeVersionTitle") + ":"))
            .createPanel()

        // The add button does not add a row directly. It opens a popup with two choices: pick
        // local files or enter a URL.
        val crdListPanel = ToolbarDecorator.createDecorator(specTable)
            .setAddIcon(LayeredIcon(IconUtil.getAddIcon(), AllIcons.General.Dropdown))
            .setAddAction { button ->
                val group = DefaultActionGroup().apply {
                    add(object :
                            AnAction(" ${KubernetesBundle.message("KubernetesConfigurable.crdSpec.add.files.title")} ") {

                        override fun actionPerformed(e: AnActionEvent) {
                            specTable.addLocalPaths()
                        }
                    })

                    add(object :
                            AnAction(" ${KubernetesBundle.message("KubernetesConfigurable.crdSpec.add.url.title")} ") {

                        override fun actionPerformed(e: AnActionEvent) {
                            specTable.addUrl()
                        }
                    })
                }

                val popup = PopupFactoryImpl.ActionGroupPopup(null, group, button.dataContext, false, false, false, false, null, -1, null, null)
                // The popup is anchored at the button's preferred popup point; the !! throws if
                // that point is null.
                popup.show(button.preferredPopupPoint!!)
            }
            .setRemoveAction {
                TableUtil.removeSelectedItems(specTable)
            }
            .createPanel()

        // A single GridBag row holds the button with its comment, the done label and a filler
        // panel.
        var resetCachePanel = JPanel(GridBagLayout())
        var gc = GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                                    GridBagConstraints.HORIZONTAL, JBUI.insets(4, 0, 0, 0), 10, 0)
        val doneLabel = JBLabel("").also {
            it.foreground = Color(0, 127, 0)
            it.font = it.font.deriveFont(Font.BOLD)
        }
        val resetCacheButton = JButton(KubernetesBundle.message("KubernetesConfigurable.crdSpec.force.redownload")).also {
            it.addActionListener {
                // The download runs on a pooled thread, so the UI is not blocked. The done text is
                // set at once, before the download finishes.
                ApplicationManager.getApplication().executeOnPooledThread(Runnable { modelAccessor.resetAndForceDownload() })
                doneLabel.text = KubernetesBundle.message("KubernetesConfigurable.crdSpec.force.redownload.done.text")
            }
        }
        resetCachePanel.add(UI.PanelFactory.panel(resetCacheButton)
                                .withComment(KubernetesBundle.message("KubernetesConfigurable.crdSpec.force.redownload.comment"))
                                .moveCommentRight()
                                .resizeX(false)
                                .createPanel(), gc)
        // The same constraints object is reused, and bumping gridx puts the next component in the
        // next column.
        gc.gridx++
        resetCachePanel.add(doneLabel, gc)
        gc.gridx++
        gc.fill = GridBagConstraints.BOTH
        // Only the filler takes the extra width and height, which keeps the button and label
        // packed to the left.
        gc.weightx = 1.0
        gc.weighty = 1.0
        resetCachePanel.add(JPanel(), gc)

        val mainPanelBuilder = UI.PanelFactory.grid()
            .add(UI.PanelFactory.panel(apiVersionPanel))
            .add(UI.PanelFactory.panel(crdListPanel))
            .add(UI.PanelFactory.panel(resetCachePanel))

        // Loads the stored settings into the new controls, so the page first shows the saved state
        // rather than the first item of each combo box.
        reset()
        return mainPanelBuilder.createPanel()
    }

    /**
     * Relies on the options classes' equality. Any control value that differs from the stored
     * state, including the spec table rows, makes the page modified.
     */
    override fun isModified(): Boolean {
        val ideSettingsState = KubernetesOptions()
        val projectSettingsState = KubernetesProjectOptions()
        populate(ideSettingsState, projectSettingsState)
        return projectSettingsState != projectSettings.state || ideSettingsState != ideSettings.state
    }

    override fun apply() {
        val ideSettingsState = KubernetesOptions()
        // The project options object here is a throwaway; only the IDE options are compared.
        populate(ideSettingsState, KubernetesProjectOptions())
        // This must be computed before the live state is overwritten below, because afterwards the
        // comparison would always be equal.
        val ideStateModified = ideSettingsState != ideSettings.state

        // Writes the control values straight into the live settings state objects.
        populate(ideSettings.state, projectSettings.state)

        // An IDE-level change invalidates every model; a project-only change just resets this
        // project's model.
        if (ideStateModified) {
            KubernetesModelAccessor.invalidateAllModels()
        } else {
            modelAccessor.reset()
        }
    }

    private fun populate(ideSettingsState: KubernetesOptions, projectSettingsState: KubernetesProjectOptions) {
        // Choosing the latest entry stores null rather than a version string.
        projectSettingsState.apiVersion = (apiVersionComboBox.selectedItem as String).takeIf { it != LATEST_API_VERSION_ITEM }
        // The default kustomize version is also stored as null, and any other version is stored by
        // its enum name.
        projectSettingsState.kustomizeVersion = (kustomizeVersionComboBox.selectedItem as EmbeddedKustomizeVersion)
            .takeIf { it != DEFAULT_KUSTOMIZE_VERSION }?.name

        val items = specTable.items

        // The table rows and both state objects go to saveSpecSources, which fills the spec-source
        // parts of the states.
        saveSpecSources(project, items, ideSettingsState, projectSettingsState)
    }

    override fun reset() {
        val apiVersion: String = projectSettings.state.apiVersion ?: LATEST_API_VERSION_ITEM
        apiVersionComboBox.selectedItem = apiVersion

        kustomizeVersionComboBox.selectedItem = projectSettings.getEffectiveKustomizeVersion()

        // Replaces all table rows with the effective spec sources read for this project.
        specTable.model.setItems(readEffectiveSpecSources(project))
    }
}
