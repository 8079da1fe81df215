/*
 * Builds the project's Kubernetes settings page. It offers a form for the cluster context, the API
 * version, whether to get the spec from the cluster, the Kustomize version and a table of custom
 * spec sources, plus buttons to check the specs and reset the schema cache. createComponent builds
 * the Swing panel and fills the context list in the background, then calls reset to copy the
 * stored project settings into the controls. isModified and apply both go through populate, which
 * writes the control values into KubernetesOptions and KubernetesProjectOptions objects.
 * disposeUIResources cancels a pending spec check and the coroutine scope used to load contexts.
 */
package com.intellij.kubernetes.config

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.kubernetes.KubernetesModelAccessor
import com.intellij.kubernetes.KubernetesSpecManager
import com.intellij.kubernetes.KubernetesSpecManager.AvailabilityStatus.AVAILABLE
import com.intellij.kubernetes.KubernetesSpecManager.AvailabilityStatus.UNAVAILABLE
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.kubernetes.model.DEFAULT_KUSTOMIZE_VERSION
import com.intellij.kubernetes.model.EMBEDDED_SPEC_VERSIONS
import com.intellij.kubernetes.model.EmbeddedKustomizeVersion
import com.intellij.kubernetes.ui.SpecSourceTableView
import com.intellij.kubernetes.view.ui.settings.KubernetesViewConfigurable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.Settings
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.SortedComboBoxModel
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.childScope
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.AsyncPromise

/**
 * The lateinit fields are assigned only inside createComponent, so reset, isModified, apply,
 * populate and the context property must not run before it.
 */
internal class KubernetesConfigurable(private val project: Project) : Configurable {

  /**
   * Sorted by context name, so after setAll index 0 holds the lowest name, which becomes the
   * fallback selection.
   */
  private val contextComboBoxModel = SortedComboBoxModel<Context>(Comparator.comparing(Context::name))
  private lateinit var contextComboBox: ComboBox<Context>
  private lateinit var apiVersionComboBox: ComboBox<String>
  private lateinit var getSpecFromClusterCheckBox: Cell<JBCheckBox>
  private lateinit var clusterSpecAvailabilityIndicatorLabel: Cell<JLabel>
  private lateinit var configureClusterLink: Cell<ActionLink>
  private lateinit var kustomizeVersionComboBox: Cell<ComboBox<EmbeddedKustomizeVersion>>
  private val specTable = SpecSourceTableView(project).apply { setVisibleRowCount(15) }
  /**
   * A child of a project-level service scope, so cancelling it in disposeUIResources stops only
   * this page's work and leaves the parent scope running.
   */
  private val componentCoroutineScope = project.service<CoroutineScopeProviderService>().coroutineScope.childScope()

  /**
   * The latest check started by the check button, kept so disposeUIResources can cancel it; null
   * until the first click.
   */
  private var checkSpecsPromise: AsyncPromise<KubernetesSpecManager.SpecResults>? = null

  /**
   * These three getters look up their instance on every access instead of caching it.
   */
  private val projectSettings get() = KubernetesProjectSettings.getInstance(project)
  private val ideSettings get() = KubernetesIdeSettings.getInstance()
  private val modelAccessor get() = KubernetesModelAccessor.getInstance(project)

  /**
   * Hides the label when the spec manager has no availability info. UNAVAILABLE shows a warning
   * icon with the error message as tooltip, and AVAILABLE shows an OK icon. The configure link
   * shows only for UNAVAILABLE, so with null info it stays hidden.
   */
  private fun updateClusterSpecAvailabilityIndicatorPanel() {
    val specAvailabilityInfo = modelAccessor.specManager.clusterSpecAvailabilityInfo
    clusterSpecAvailabilityIndicatorLabel.visible(specAvailabilityInfo != null)
    if (specAvailabilityInfo != null) {
      val (icon, tooltipText) = when (specAvailabilityInfo.status) {
        UNAVAILABLE -> Pair(AllIcons.General.BalloonWarning, specAvailabilityInfo.errorMessage)
        AVAILABLE -> Pair(AllIcons.General.InspectionsOK, message("KubernetesConfigurable.spec.status.available"))
      }
      clusterSpecAvailabilityIndicatorLabel.component.icon = icon
      clusterSpecAvailabilityIndicatorLabel.component.toolTipText = tooltipText
    }
    configureClusterLink.visible(specAvailabilityInfo?.status == UNAVAILABLE)
  }

  override fun createComponent(): JComponent {
    specTable.setShowGrid(false)
    val panel = panel {
      row("${message("KubernetesConfigurable.context.to.use.title")}:") {
        contextComboBox = comboBox(contextComboBoxModel)
          .align(AlignX.FILL)
          .component
          .apply { renderer = SimpleListCellRenderer.create("") { value -> value.name } }
        // Load the known contexts in the background, then select one on the EDT
        componentCoroutineScope.launch {
          // initIfNecessary runs in the launched coroutine, and only the model update and
          // selection switch to the EDT.
          KubernetesApiProvider.getInstance(project).apply {
            initIfNecessary()
            // ModalityState.any() lets this EDT block run while the modal settings dialog is open,
            // rather than waiting for it to close.
            withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
              val contexts = getExistingContexts()
              contextComboBoxModel.setAll(contexts)
              val projectSettingsContext = projectSettings.context
              // Example: stored context "dev" in the loaded list selects "dev"; stored "old"
              // missing from the list [a, b] selects "a"; an empty list selects null.
              this@KubernetesConfigurable.context = if (projectSettingsContext != null &&
                                                        contexts.contains(projectSettingsContext)) projectSettingsContext
              else if (contextComboBoxModel.size > 0) contextComboBoxModel[0]
              else null
            }
          }
        }
      }
      row("${message("KubernetesConfigurable.apiVersionTitle")}:") {
        // The latest item always comes first, then the embedded versions in reverse order, e.g.
        // [v1, v2, v3] becomes [latest, v3, v2, v1].
        val versions = listOf(LATEST_API_VERSION_ITEM) + listOf(*EMBEDDED_SPEC_VERSIONS).reversed()
        apiVersionComboBox = comboBox(versions)
          .align(AlignX.FILL)
          .component
      }
      row("") {
        getSpecFromClusterCheckBox = checkBox(message("KubernetesConfigurable.get.spec.from.cluster.title"))
          .gap(RightGap.SMALL)
        clusterSpecAvailabilityIndicatorLabel = label("")
        configureClusterLink = link(message("KubernetesConfigurable.configure.cluster.link.title")) {
          // Looks up the Settings dialog through the link's data context and, if it holds a
          // KubernetesViewConfigurable page, switches to it; with no Settings dialog nothing
          // happens.
          val dataContext = DataManager.getInstance().getDataContext(configureClusterLink.component)
          Settings.KEY.getData(dataContext)?.apply {
            find(KubernetesViewConfigurable::class.java)?.also { select(it) }
          }
        }
      }
      row("${message("KubernetesConfigurable.kustomizeVersionTitle")}:") {
        // Constants are listed in reverse declaration order, and each label comes from a bundle
        // key built from the enum name.
        kustomizeVersionComboBox = comboBox(EmbeddedKustomizeVersion.values().reversed(),
                                            SimpleListCellRenderer.create("") { value ->
                                              message("EmbeddedKustomizeVersion.${value?.name}.title")
                                            })
          .align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row { cell(createSpecTableDecorator()).align(AlignX.FILL) }
      buildButtons(this)
    }
    // The indicator reflects whatever the spec manager already knows. reset then fills the
    // controls from stored settings, and the background load sets the context selection again when
    // it finishes.
    updateClusterSpecAvailabilityIndicatorPanel()
    reset()
    return panel
  }

  /**
   * The add button opens a popup with two actions, adding local files or a URL; remove deletes the
   * selected table rows.
   */
  private fun createSpecTableDecorator(): JPanel = ToolbarDecorator
    .createDecorator(specTable)
    .setAddIcon(LayeredIcon.ADD_WITH_DROPDOWN)
    .setAddAction { button ->
      val group = DefaultActionGroup().apply {
        add(object : AnAction(" ${message("KubernetesConfigurable.crdSpec.add.files.title")} ") {
          override fun actionPerformed(event: AnActionEvent) {
            specTable.addLocalPaths()
          }
        })
        add(object : AnAction(" ${message("KubernetesConfigurable.crdSpec.add.url.title")} ") {
          override fun actionPerformed(e: AnActionEvent) {
            specTable.addUrl()
          }
        })
      }
      // The popup is built directly from the two-action group and shown at the add button's
      // preferred popup point.
      PopupFactoryImpl.ActionGroupPopup(null, group, button.dataContext, false, false, false, false, null, -1, null, null)
        .show(button.preferredPopupPoint)
    }
    .setRemoveAction {
      TableUtil.removeSelectedItems(specTable)
    }
    .createPanel()

  /**
   * Adds two rows, one for checking the configuration and one for resetting the schema cache, each
   * with a label for its result.
   */
  private fun buildButtons(panel: Panel) {
    panel.row {
      // lateinit lets the click handler refer to the button and to the label created after it;
      // both are assigned before any click can happen.
      lateinit var checkButton: Cell<JButton>
      lateinit var checkResultLabel: JLabel
      checkButton = button(message("KubernetesConfigurable.check.configuration.title")) {
        checkResultLabel.also {
          it.text = message("KubernetesConfigurable.check.configuration.inprogress.text")
          it.icon = AllIcons.Actions.BuildLoadChanges
        }
        // Disabled while the check runs and enabled again in both onSuccess and onError, so this
        // button starts only one check at a time.
        checkButton.enabled(false)
        val specManager = modelAccessor.specManager
        // Sends the checkbox state and the table's non-null paths or URLs with duplicates removed,
        // e.g. two rows with the same URL give one entry.
        checkSpecsPromise = specManager.prepareSpecs(getSpecFromClusterCheckBox.component.isSelected,
                                                     specTable.getItems().mapNotNull { it.specSource.pathOrUrl }.distinct(),
                                                     false)
        // Refreshed once right after the check starts and again when it succeeds.
        updateClusterSpecAvailabilityIndicatorPanel()
        checkSpecsPromise!!
          .onSuccess { results ->
            checkButton.enabled(true)
            checkResultLabel.apply {
              if (results.withErrors) {
                text = message("KubernetesConfigurable.check.configuration.problems.detected.details.text")
                icon = AllIcons.General.BalloonWarning
              }
              else {
                text = message("KubernetesConfigurable.check.configuration.success.text")
                icon = AllIcons.General.InspectionsOK
              }
            }
            // Forces the spec table to lay out and redraw once the check has finished.
            specTable.revalidate()
            specTable.repaint()
            updateClusterSpecAvailabilityIndicatorPanel()
          }
          .onError {
            checkButton.enabled(true)
            checkResultLabel.also {
              it.text = message("KubernetesConfigurable.check.configuration.error.text")
              it.icon = AllIcons.General.BalloonError
            }
          }
      }
      checkResultLabel = label("").component
    }
    panel.row {
      lateinit var doneLabel: JLabel
      button(message("KubernetesConfigurable.reset.schema.cache.title")) {
        // The label is set right after the call returns, without waiting for any download to
        // finish.
        modelAccessor.resetAndForceDownload()
        doneLabel.also {
          it.text = message("KubernetesConfigurable.reset.schema.cache.success.text")
          it.icon = AllIcons.General.InspectionsOK
        }
      }.applyToComponent { toolTipText = message("KubernetesConfigurable.reset.schema.cache.tooltip") }
      doneLabel = label("").component
    }
  }

  /**
   * Fills fresh option objects from the controls and compares them with the stored state using !=,
   * so the result depends on those types' equality.
   */
  override fun isModified(): Boolean {
    val formIdeSettings = KubernetesOptions()
    val formProjectSettings = KubernetesProjectOptions()
    populate(formIdeSettings, formProjectSettings)
    return formProjectSettings != projectSettings.state || formIdeSettings != ideSettings.state
  }

  /**
   * The first populate goes into throwaway objects only to tell whether the IDE options changed.
   * The second writes straight into the stored state. Changed IDE options invalidate all models;
   * otherwise only this project's model is reset.
   */
  override fun apply() {
    val formIdeSettings = KubernetesOptions()
    populate(formIdeSettings, KubernetesProjectOptions())
    val ideStateModified = (formIdeSettings != ideSettings.state)

    populate(ideSettings.state, projectSettings.state)
    if (ideStateModified) KubernetesModelAccessor.invalidateAllModels() else modelAccessor.reset()
  }

  private fun populate(ideSettings: KubernetesOptions, projectSettings: KubernetesProjectOptions) {
    projectSettings.contextName = context?.name
    // The latest item is stored as null, and reset maps a null apiVersion back to that item.
    projectSettings.apiVersion = (apiVersionComboBox.selectedItem as String).takeIf { item -> item != LATEST_API_VERSION_ITEM }
    projectSettings.getSpecFromCluster = getSpecFromClusterCheckBox.component.isSelected

    // The default Kustomize version is stored as null; reset reads effectiveKustomizeVersion to
    // show it again.
    val kustomizeVersion = (kustomizeVersionComboBox.component.selectedItem as EmbeddedKustomizeVersion)
      .takeIf { it != DEFAULT_KUSTOMIZE_VERSION }
    projectSettings.kustomizeVersion = kustomizeVersion?.name

    // Spec sources from the table are handed to saveSpecSources together with both option objects.
    saveSpecSources(this.project, specTable.getItems(), ideSettings, projectSettings)
  }

  override fun reset() {
    val apiProvider = KubernetesApiProvider.getInstance(project)
    // with(apiProvider) puts the provider in scope as a receiver for the projectSettings.context
    // lookup.
    context = with(apiProvider) { projectSettings.context }
    apiVersionComboBox.item = projectSettings.state.apiVersion ?: LATEST_API_VERSION_ITEM
    getSpecFromClusterCheckBox.component.isSelected = projectSettings.state.getSpecFromCluster
    kustomizeVersionComboBox.component.item = projectSettings.effectiveKustomizeVersion
    specTable.getModel().items = readEffectiveSpecSources(project)
  }

  /**
   * Reads the selection as a Context, null when nothing or a non-Context item is selected;
   * assigning null clears the selection.
   */
  private var context: Context?
    get() = contextComboBox.selectedItem as? Context
    set(context) {
      contextComboBox.selectedItem = context
    }

  override fun getHelpTopic() = "Kubernetes"
  override fun getDisplayName() = message("KubernetesConfigurable.displayName")

  override fun disposeUIResources() {
    checkSpecsPromise?.cancel()
    // Cancelling the scope stops a context load that has not finished yet.
    componentCoroutineScope.cancel()
  }

  /**
   * A project-level service whose constructor receives a coroutine scope from the platform; it
   * only exists to supply the parent for componentCoroutineScope.
   */
  @Service(Service.Level.PROJECT)
  private class CoroutineScopeProviderService(val coroutineScope: CoroutineScope)

  companion object {
    /**
     * Shown first in the API version list; it is never stored, populate maps it to a null
     * apiVersion.
     */
    private val LATEST_API_VERSION_ITEM = "<${message("KubernetesConfigurable.latestVersion")}>"
  }
}
