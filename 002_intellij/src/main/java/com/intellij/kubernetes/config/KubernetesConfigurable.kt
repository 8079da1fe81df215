/*
 * Builds and runs the per-project Kubernetes settings page: the context choice, API version,
 * cluster-spec option, Kustomize version, spec source table and check/reset-cache buttons.
 * Available contexts load on a coroutine, and the stored selection is applied on the EDT once
 * loading ends. reset copies stored settings into the controls. isModified and apply both run
 * populate, which copies the controls into state objects; isModified fills fresh copies and
 * compares them, while apply writes into the stored ones. Closing the page cancels any pending
 * spec check and every coroutine this page started.
 */
package com.intellij.kubernetes.config

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesModelAccessor
import com.intellij.kubernetes.KubernetesSpecManager
import com.intellij.kubernetes.KubernetesSpecManager.AvailabilityStatus.AVAILABLE
import com.intellij.kubernetes.KubernetesSpecManager.AvailabilityStatus.UNAVAILABLE
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.DEFAULT_KUSTOMIZE_VERSION
import com.intellij.kubernetes.model.EmbeddedKustomizeVersion
import com.intellij.kubernetes.ui.SpecSourceTableView
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.platform.util.coroutines.childScope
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
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.popup.ActionPopupOptions
import com.intellij.ui.popup.PopupFactoryImpl
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.AsyncPromise

class KubernetesConfigurable(private val project: Project) : Configurable {

  /**
   * These getters look the services up again on each access rather than caching an instance.
   */
  private val ideSettings get() = KubernetesIdeSettings.getInstance()
  internal val projectSettings get() = KubernetesProjectSettings.getInstance(project)
  internal val modelAccessor get() = KubernetesModelAccessor.getInstance(project)
  /**
   * A child of a project service's scope, so cancelling it in disposeUIResources stops only this
   * page's coroutines and leaves the parent scope running.
   */
  private val componentCoroutineScope = project.service<CoroutineScopeProviderService>().coroutineScope.childScope()

  private lateinit var apiVersionComboBox: ComboBox<String>
  // the "not configured" (null) entry sorts first, the contexts follow by name
  private val contextComboBoxModel = SortedComboBoxModel(
    Comparator<Context> { o1, o2 -> if (o1 == null) -1 else if (o2 == null) 1 else 0 }.thenComparing(Context::name))
  private lateinit var contextComboBox: ComboBox<Context>
  /**
   * Reading uses a safe cast, so the "not configured" null entry reads as null; writing null
   * selects that entry.
   */
  private var context: Context?
    get() = contextComboBox.selectedItem as? Context
    set(value) {
      contextComboBox.selectedItem = value
    }

  private lateinit var kustomizeVersionComboBox: Cell<ComboBox<EmbeddedKustomizeVersion>>

  private lateinit var getSpecFromClusterCheckBox: Cell<JBCheckBox>
  private lateinit var clusterSpecAvailabilityIndicatorLabel: Cell<JLabel>
  private val specTable = SpecSourceTableView(project).apply { visibleRowCount = 15 }
  private lateinit var configureClusterLink: Cell<ActionLink>
  /**
   * Kept so disposeUIResources can cancel a configuration check that is still running when the
   * page closes.
   */
  private var checkSpecsPromise: AsyncPromise<KubernetesSpecManager.SpecResults>? = null

  /**
   * Three cases: no availability info hides both the icon label and the configure link;
   * UNAVAILABLE shows a warning icon with the error message as tooltip and shows the link;
   * AVAILABLE shows the OK icon and hides the link.
   */
  internal fun updateClusterSpecAvailabilityIndicatorPanel() {
    val specAvailabilityInfo = modelAccessor.specManager.clusterSpecAvailabilityInfo
    clusterSpecAvailabilityIndicatorLabel.visible(specAvailabilityInfo != null)
    if (specAvailabilityInfo != null) {
      val (icon, tooltip) = when (specAvailabilityInfo.status) {
        UNAVAILABLE -> AllIcons.General.BalloonWarning to specAvailabilityInfo.errorMessage
        AVAILABLE -> AllIcons.General.InspectionsOK to KubernetesBundle.message("KubernetesConfigurable.spec.status.available")
      }
      clusterSpecAvailabilityIndicatorLabel.component.icon = icon
      clusterSpecAvailabilityIndicatorLabel.component.toolTipText = tooltip
    }
    configureClusterLink.visible(specAvailabilityInfo?.status == UNAVAILABLE)
  }

  override fun createComponent(): JComponent {
    specTable.showGrid = false
    val result = panel {
      row("${KubernetesBundle.message("KubernetesConfigurable.context.to.use.title")}:") {
        contextComboBox = comboBox(contextComboBoxModel)
          .align(AlignX.FILL)
          .component
          .apply {
            renderer = SimpleListCellRenderer.create(KubernetesBundle.message("KubernetesConfigurable.context.not.configured")) { it.name }
          }
        // Provider lookup and initialisation run off the EDT because they may suspend. The combo
        // model is then filled on the EDT with ModalityState.any, so the update is not held back
        // by a modal dialog such as Settings.
        componentCoroutineScope.launch {
          val apiProvider = KubernetesApiProvider.getInstanceAsync(project)
          apiProvider.initIfNecessary()
          withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
            val existingContexts = apiProvider.existingContexts
            // setAll replaces the list, then the null entry is added, and the comparator sorts it
            // first.
            contextComboBoxModel.setAll(existingContexts)
            contextComboBoxModel.add(null)
            val projectContext = apiProvider.getContext(projectSettings)
            // A stored context that is missing from the loaded list is not selected. For example,
            // if the project names "dev" but the contexts are only "prod" and "test", the combo
            // shows "not configured".
            context = projectContext?.takeIf(existingContexts::contains)
          }
        }
      }
      row("${KubernetesBundle.message("KubernetesConfigurable.apiVersionTitle")}:") { apiVersionRow(this@KubernetesConfigurable) }
      row("") { specFromClusterRow(this@KubernetesConfigurable) }
      row("${KubernetesBundle.message("KubernetesConfigurable.kustomizeVersionTitle")}:") { kustomizeVersionRow(this@KubernetesConfigurable) }.bottomGap(BottomGap.SMALL)
      row { specTableRow(this@KubernetesConfigurable) }
      buildButtons()
    }
    // The indicator and reset need the controls that the panel builder has just created, so they
    // run only after panel returns.
    updateClusterSpecAvailabilityIndicatorPanel()
    this@KubernetesConfigurable.reset()
    return result
  }

  /**
   * The Add button opens a popup offering two actions, add files or add a URL, at the button's
   * preferred popup point; Remove deletes the selected rows from specTable.
   */
  internal fun createSpecTableDecorator(): JPanel {
    val panel = ToolbarDecorator.createDecorator(specTable)
      .setAddIcon(LayeredIcon.ADD_WITH_DROPDOWN)
      .setAddAction { anActionButton ->
        DefaultActionGroup().apply {
          add(addFilesAction(this@KubernetesConfigurable, " ${KubernetesBundle.message("KubernetesConfigurable.crdSpec.add.files.title")} "))
          add(addUrlAction(this@KubernetesConfigurable, " ${KubernetesBundle.message("KubernetesConfigurable.crdSpec.add.url.title")} "))
        }.let { group ->
          PopupFactoryImpl.ActionGroupPopup(
            null,
            null,
            group,
            anActionButton.dataContext,
            ActionPlaces.getPopupPlace("KubernetesConfigurable"),
            PresentationFactory(),
            ActionPopupOptions.empty(),
            null
          )
        }.show(anActionButton.getPreferredPopupPoint())
      }
      .setRemoveAction {
        TableUtil.removeSelectedItems(specTable)
      }
      .createPanel()
    return panel
  }

  private fun Panel.buildButtons() {
    // Declared lateinit because the button's click lambda refers to the button and to the label
    // created after it; both are assigned before any click can run the lambda.
    lateinit var checkButton: Cell<JButton>
    lateinit var checkResultLabel: JLabel
    row {
      checkButton =
        button(KubernetesBundle.message("KubernetesConfigurable.check.configuration.title")) { checkConfigurationAction(checkResultLabel, checkButton, this@KubernetesConfigurable) }
      checkResultLabel = label("").component
    }

    // Same pattern: the reset-cache lambda refers to doneLabel, which is created after the button.
    lateinit var doneLabel: JLabel
    row {
      button(KubernetesBundle.message("KubernetesConfigurable.reset.schema.cache.title")) {
        resetSchemaCacheAction(this@KubernetesConfigurable, doneLabel)
      }.resetSchemaCacheStyle()
      doneLabel = label("").component
    }
  }

  /**
   * Fills fresh state objects from the controls and compares them to the stored states, so this
   * depends on the options classes' equality.
   */
  override fun isModified(): Boolean {
    val ideSettingsState = KubernetesOptions()
    val projectSettingsState = KubernetesProjectOptions()
    populate(ideSettingsState, projectSettingsState)
    return projectSettingsState != projectSettings.state || ideSettingsState != ideSettings.state
  }

  override fun apply() {
    val ideSettingsState = KubernetesOptions()
    // Fills throwaway copies first to see whether the IDE-level state would change, since
    // populating the stored state in place would leave nothing to compare against.
    populate(ideSettingsState, KubernetesProjectOptions())
    val ideStateModified = ideSettingsState != ideSettings.state
    this@KubernetesConfigurable.populate(ideSettings.state, projectSettings.state)
    // An IDE-level change calls invalidateAllModels on the companion; a project-only change just
    // resets this project's model accessor.
    if (ideStateModified) {
      KubernetesModelAccessor.invalidateAllModels()
    } else {
      this@KubernetesConfigurable.modelAccessor.reset()
    }
  }

  private fun populate(ideSettingsState: KubernetesOptions, projectSettingsState: KubernetesProjectOptions) {
    projectSettingsState.contextName = context?.name
    // The LATEST sentinel item is stored as null, and reset maps null back to that item, so the
    // round trip keeps the choice.
    projectSettingsState.apiVersion = (apiVersionComboBox.selectedItem as String).takeIf { it != LATEST_API_VERSION_ITEM }
    projectSettingsState.getSpecFromCluster = getSpecFromClusterCheckBox.component.isSelected
    val kustomizeVersion = kustomizeVersionComboBox.component.selectedItem as EmbeddedKustomizeVersion
    // An identity check against DEFAULT_KUSTOMIZE_VERSION stores the default as a null name; other
    // versions are stored by name, and reset selects effectiveKustomizeVersion.
    val stateVersion = if (kustomizeVersion === DEFAULT_KUSTOMIZE_VERSION) null else kustomizeVersion
    projectSettingsState.kustomizeVersion = stateVersion?.name
    val newSpecSources = specTable.items
    // populate sets no IDE-side field itself, so any change to ideSettingsState can come only
    // through this call, which receives both state objects.
    saveSpecSources(project, newSpecSources, ideSettingsState, projectSettingsState)
  }

  override fun reset() {
    val provider = KubernetesApiProvider.getInstance(project)
    context = provider.getContext(projectSettings)
    apiVersionComboBox.selectedItem = projectSettings.state.apiVersion ?: LATEST_API_VERSION_ITEM
    getSpecFromClusterCheckBox.component.isSelected = projectSettings.state.getSpecFromCluster
    kustomizeVersionComboBox.component.selectedItem = projectSettings.effectiveKustomizeVersion
    // Replaces the table rows with the effective spec sources, discarding unsaved edits.
    specTable.model.items = readEffectiveSpecSources(project)
  }

  override fun getHelpTopic(): String = "Kubernetes"
  override fun getDisplayName(): String = KubernetesBundle.message("KubernetesConfigurable.displayName")

  override fun disposeUIResources() {
    checkSpecsPromise?.cancel()
    componentCoroutineScope.cancel()
  }

  /**
   * A project-level light service whose constructor receives the CoroutineScope that serves as
   * parent for each page's child scope.
   */
  @Service(Service.Level.PROJECT)
  private class CoroutineScopeProviderService(val coroutineScope: CoroutineScope)
}
