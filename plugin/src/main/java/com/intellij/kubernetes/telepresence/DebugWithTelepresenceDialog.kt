/*
 * Runs a modal dialog where the user picks a Kubernetes context and namespace, connects
 * Telepresence to that pair, chooses a workload whose traffic to intercept, and on OK creates the
 * interception plus a cloned run configuration carrying an interception before-run task. The
 * immutable telepresenceConnectionState value decides which rows of the cluster group are visible.
 * Button handlers set a transitional state, refresh the UI, then launch work on Dispatchers.IO in
 * a child scope; results are written back on the EDT and followed by updateUi. updateUi cascades
 * through the context rows, the interception panel and the output panel. The lateinit UI fields
 * are assigned in createCenterPanel, which super.init() calls, so no refresh may run before it.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.RunManagerEx
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.install.FailedInstallation
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.RecursionManager
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.CollapsibleRow
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowsRange
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.util.concurrent.CancellationException
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.ListCellRenderer

class DebugWithTelepresenceDialog(
    private val project: Project,
    parentScope: CoroutineScope,
    private val environment: ExecutionEnvironment) : DialogWrapper(project) {

    /**
     * Child of the caller's scope, cancelled in dispose so connection, install and OK jobs stop
     * when the dialog closes.
     */
    private val scope = parentScope.childScope("DebugWithTelepresenceDialog scope")

    private val contextsComboBoxModel = DefaultComboBoxModel<Context>()
    /**
     * Shows only the context name; a null context renders as empty text.
     */
    private val contextsComboBoxRenderer: ListCellRenderer<Context?> =
            textListCellRenderer { context -> context?.name }
    private val namespacesComboBoxModel = DefaultComboBoxModel<String>()
    /**
     * Context and namespace record the pair Telepresence is connected or connecting to, which can
     * differ from the current combo box selections. The value is replaced, never mutated, and is
     * written on the EDT.
     */
    private var telepresenceConnectionState =
            TelepresenceToContextConnectionState(null, null, ConnectionState.NOT_CONNECTED)
    /**
     * Empty until a connection succeeds; then holds the workloads and existing interceptions that
     * doUpdateInterceptionPanelUi lists.
     */
    private var initialDataForInterceptionPanel = InitialDataForInterceptionPanel(listOf(), listOf())
    private val servicesComboBoxModel = DefaultComboBoxModel<KubernetesObject>()
    /**
     * Renders a workload by its metadata name.
     */
    private val servicesComboBoxRenderer: ListCellRenderer<KubernetesObject?> =
            textListCellRenderer { obj -> obj?.run { metadata.name } }
    /**
     * Shown under the output log by updateOutputPanelUi whenever it is not blank; it stays set
     * until doOKAction clears it.
     */
    private var errorMessage: String? = null
    /**
     * One-shot request: updateOutputPanelUi expands the output group and resets the flag, so a
     * later collapse by the user is not undone by every refresh.
     */
    private var requestedToShowOutputPanel = false
    /**
     * Refilling combo box models fires the whenItemSelected listeners, which call the update
     * methods again; a nested call with a key already in progress returns without running.
     */
    private val updateUiRecursionGuard = RecursionManager.createGuard<UiUpdatePlace>(DebugWithTelepresenceDialog::class.java.name)
    private lateinit var contextsComboBox: ComboBox<Context>
    private lateinit var namespacesComboBox: ComboBox<String>
    private lateinit var servicesComboBox: ComboBox<KubernetesObject>
    private lateinit var portsTextField: ExpandableTextField
    private lateinit var extraParametersTextField: ExpandableTextField
    private lateinit var connectToClusterRowsRange: RowsRange
    private lateinit var connectingToClusterRowsRange: RowsRange
    private lateinit var utilityManagingRowsRange: RowsRange
    private lateinit var connectedToClusterRowsRange: RowsRange
    private lateinit var utilityManagingLabel: JLabel
    private lateinit var utilityInstallActionRowsRange: RowsRange
    private lateinit var utilityInstallingProgressRowsRange: RowsRange
    private lateinit var interceptionParametersPanel: Panel
    private lateinit var outputGroup: CollapsibleRow
    private lateinit var errorMessagePanel: Panel
    private lateinit var errorMessageLabel: JLabel
    private lateinit var output: OutputLogPanel

    init {
        title = KubernetesBundle.message("dialog.title.add.kubernetes.tunnel")
        setOKButtonText(KubernetesBundle.message("dialog.button.save.and.create.run.configuration"))
        // super.init() builds the center panel through createCenterPanel, so title and button text
        // are set before it.
        super.init()
    }

    /**
     * One key per level of the refresh cascade, letting each level run once in a chain.
     */
    private enum class UiUpdatePlace {
        CONTEXT, INTERCEPTION, OUTPUT
    }

    /**
     * Full refresh: context rows, then interception panel, then output panel. Re-entrant calls
     * caused by listener events during the refresh are dropped.
     */
    private fun updateUi() = updateUiRecursionGuard.doPreventingRecursion(UiUpdatePlace.CONTEXT, false) {
        doUpdateUi()
        updateInterceptionPanelUi()
    }

    /**
     * Rebuilds the context and namespace models and picks the single state row to show. Example:
     * contexts [a, b] with nothing selected gives getCurrentContext null, so "a" is selected; with
     * no contexts DefaultComboBoxModel.getElementAt(0) returns null and the namespace box is
     * cleared and disabled.
     */
    private fun doUpdateUi() {
        val contexts = getAvailableContexts(project)
        // Read before removeAllElements, which clears the model's selection.
        var selectedContext: Context? = contextsComboBoxModel.selectedItem as? Context
                                        ?: getCurrentContext(project)
        contextsComboBoxModel.removeAllElements()
        contextsComboBoxModel.addAll(contexts)
        if (selectedContext == null) {
            selectedContext = contextsComboBoxModel.getElementAt(0)
        }
        contextsComboBoxModel.selectedItem = selectedContext

        // Selection is locked while connecting or installing, so the pair stored in the state
        // cannot drift from what is shown.
        contextsComboBox.isEnabled =
            telepresenceConnectionState.connectionState == ConnectionState.NOT_CONNECTED ||
                    telepresenceConnectionState.connectionState == ConnectionState.CONNECTED

        if (selectedContext == null) {
            namespacesComboBoxModel.selectedItem = null
            namespacesComboBoxModel.removeAllElements()
            namespacesComboBox.isEnabled = false
        } else {
            val namespaces = getAvailableNamespaces(project, selectedContext)
            // A namespace is kept only if the new context lists it. Example: "dev" was selected
            // and the newly chosen context lists [default, prod], so the model's own namespace
            // from getCurrentNamespace is used instead.
            val selectedNamespace = (namespacesComboBoxModel.selectedItem as String?).let { selectedFromComboBox ->
                if (namespaces.contains(selectedFromComboBox)) selectedFromComboBox else null
            } ?: getCurrentNamespace(project, selectedContext)
            namespacesComboBoxModel.removeAllElements()
            namespacesComboBoxModel.addAll(namespaces)
            namespacesComboBoxModel.selectedItem = selectedNamespace
            namespacesComboBox.isEnabled = true
        }

        // Every state range is hidden first; the branch below then shows only the rows for the
        // current state.
        connectToClusterRowsRange.visible(false)
        connectingToClusterRowsRange.visible(false)
        utilityManagingRowsRange.visible(false)
        connectedToClusterRowsRange.visible(false)
        utilityInstallActionRowsRange.visible(false)
        utilityInstallingProgressRowsRange.visible(false)

        when (telepresenceConnectionState.connectionState) {
            ConnectionState.NOT_CONNECTED -> {
                // Connect stays hidden without a namespace because onButtonConnectClick casts the
                // selected namespace to a non-null String.
                if (namespacesComboBoxModel.selectedItem != null) {
                    connectToClusterRowsRange.visible(true)
                }
            }

            // The four "needs install" states share the label row and the Install button; only the
            // label text tells them apart.
            ConnectionState.TELEPRESENCE_NOT_INSTALLED -> {
                utilityManagingRowsRange.visible(true)
                utilityManagingLabel.text = KubernetesBundle.message("telepresence.is.not.installed")
                utilityInstallActionRowsRange.visible(true)
            }

            ConnectionState.TELEPRESENCE_OUTDATED -> {
                utilityManagingRowsRange.visible(true)
                utilityManagingLabel.text = KubernetesBundle.message("telepresence.is.outdated")
                utilityInstallActionRowsRange.visible(true)
            }

            // Installing states show the progress text in place of the Install button.
            ConnectionState.TELEPRESENCE_INSTALLING -> {
                utilityManagingRowsRange.visible(true)
                utilityInstallingProgressRowsRange.visible(true)
            }

            ConnectionState.TRAFFIC_MANAGER_NOT_INSTALLED -> {
                utilityManagingRowsRange.visible(true)
                utilityManagingLabel.text = KubernetesBundle.message("trafficmanager.is.not.installed")
                utilityInstallActionRowsRange.visible(true)
            }

            ConnectionState.TRAFFIC_MANAGER_OUTDATED -> {
                utilityManagingRowsRange.visible(true)
                utilityManagingLabel.text = KubernetesBundle.message("trafficmanager.is.outdated")
                utilityInstallActionRowsRange.visible(true)
            }

            ConnectionState.TRAFFIC_MANAGER_INSTALLING -> {
                utilityManagingRowsRange.visible(true)
                utilityInstallingProgressRowsRange.visible(true)
            }

            ConnectionState.CONNECTING -> {
                connectingToClusterRowsRange.visible(true)
            }

            // After the user moves to another context or namespace, Connect is offered again so
            // Telepresence can be connected to the new pair.
            ConnectionState.CONNECTED -> {
                if (telepresenceConnectionState.context == contextsComboBoxModel.selectedItem
                    && telepresenceConnectionState.namespace == namespacesComboBoxModel.selectedItem
                ) {
                    connectedToClusterRowsRange.visible(true)
                } else {
                    connectToClusterRowsRange.visible(true)
                }
            }
        }
    }

    /**
     * Second level of the cascade; also run alone when the service selection changes.
     */
    private fun updateInterceptionPanelUi() = updateUiRecursionGuard.doPreventingRecursion(
            UiUpdatePlace.INTERCEPTION, false) {
        doUpdateInterceptionPanelUi()
        updateOutputPanelUi()
    }

    /**
     * The panel is shown only while connected and while the connected context is still selected;
     * the namespace is not compared here.
     */
    private fun doUpdateInterceptionPanelUi() {
        if (telepresenceConnectionState.connectionState != ConnectionState.CONNECTED
            || telepresenceConnectionState.context != contextsComboBoxModel.selectedItem) {
            interceptionParametersPanel.visible(false)
            return
        }
        interceptionParametersPanel.visible(true)

        val allServices = initialDataForInterceptionPanel.availableServices
        // Keeps the user's earlier pick across refreshes, otherwise defaults to the first
        // workload.
        val interceptedService = servicesComboBoxModel.selectedItem as? KubernetesObject ?: allServices.firstOrNull()

        servicesComboBoxModel.removeAllElements()
        servicesComboBoxModel.addAll(allServices)
        servicesComboBoxModel.selectedItem = interceptedService

        val allIntercepts = initialDataForInterceptionPanel.existingInterceptions
        // An existing interception belongs to the selected workload when its workload equals the
        // workload's metadata name.
        val interceptForService = interceptedService?.let { service ->
            allIntercepts.find { intercept -> intercept.workload == service.metadata.name }
        }

        if (interceptedService == null) {
            portsTextField.isEnabled = false
            extraParametersTextField.isEnabled = false
        } else if (interceptForService == null) { // will create new interceptions
            // Coming from a disabled state, the fields may still hold values shown for another
            // workload's interception, so they are cleared; while already enabled, the user's
            // input is kept.
            if (!portsTextField.isEnabled) {
                portsTextField.text = ""
                extraParametersTextField.text = ""
            }
            portsTextField.isEnabled = true
            extraParametersTextField.isEnabled = true
        } else { // service already has interception
            // A workload that is already intercepted gets read-only fields showing that
            // interception's port.
            portsTextField.isEnabled = false
            extraParametersTextField.isEnabled = false
            portsTextField.text = interceptForService.getPort()
            extraParametersTextField.text = "..."
        }
    }

    /**
     * Last level of the cascade: applies the one-shot expand request and shows or hides the error
     * row.
     */
    private fun updateOutputPanelUi() = updateUiRecursionGuard.doPreventingRecursion(UiUpdatePlace.OUTPUT, false) {
        if (requestedToShowOutputPanel) {
            requestedToShowOutputPanel = false
            outputGroup.expanded = true
        }

        if (errorMessage.isNullOrBlank()) {
            errorMessagePanel.visible(false)
        } else {
            errorMessageLabel.text = errorMessage
            errorMessagePanel.visible(true)
        }
    }

    /**
     * Builds the layout and assigns every lateinit UI field; the listeners and the first updateUi
     * come after the panel exists.
     */
    override fun createCenterPanel(): JComponent {
        val centerPanel = panel {
            row {
                label(KubernetesBundle.message("label.context")).gap(RightGap.SMALL)
                contextsComboBox = comboBox(contextsComboBoxModel, contextsComboBoxRenderer)
                    .gap(RightGap.SMALL).component
                label(KubernetesBundle.message("label.namespace")).gap(RightGap.SMALL)
                namespacesComboBox = comboBox(namespacesComboBoxModel).gap(RightGap.SMALL).component
            }
            group(KubernetesBundle.message("border.title.cluster.traffic.interception")) {
                connectToClusterRowsRange = rowsRange {
                    row {
                        button(KubernetesBundle.message("button.telepresence.connect.to.cluster"),
                                ::onButtonConnectClick)
                    }
                }
                connectingToClusterRowsRange = rowsRange {
                    row {
                        label(KubernetesBundle.message("telepresence.is.connecting"))
                    }
                }
                connectedToClusterRowsRange = rowsRange {
                    row {
                        label(KubernetesBundle.message("telepresence.already.connected.to.selected.cluster"))
                    }
                }
                // Holds the label plus two nested ranges; the outer range must be visible for the
                // Install button or the progress text inside it to show.
                utilityManagingRowsRange = rowsRange {
                    row {
                        utilityManagingLabel = label("").component
                    }
                    utilityInstallActionRowsRange = rowsRange {
                        row {
                            button(KubernetesBundle.message("action.install.text"))
                                { event -> onButtonInstallUtilityClick(event) }
                        }
                    }
                    utilityInstallingProgressRowsRange = rowsRange {
                        row {
                            label(KubernetesBundle.message("telepresence.installing.text"))
                        }
                    }
                }

                // Interception inputs; doUpdateInterceptionPanelUi controls visibility and enabled
                // state.
                interceptionParametersPanel = panel {
                    row(KubernetesBundle.message("label.text.traffic.will.be.intercepted.from")) {
                        servicesComboBox = comboBox(servicesComboBoxModel, servicesComboBoxRenderer).component
                    }
                    row(KubernetesBundle.message("label.text.to.local.port")) {
                        portsTextField = expandableTextField().component
                    }
                    row(KubernetesBundle.message("label.text.additional.parameters")) {
                        extraParametersTextField = expandableTextField().component
                    }
                }
            }
            // Collapsible output area; updateOutputPanelUi expands it on request.
            outputGroup = collapsibleGroup(title = KubernetesBundle.message("border.title.output")) {
                row {
                    output = cell(createOutputComponent()).align(AlignX.FILL + AlignY.FILL).component
                }.resizableRow()
                // Hidden at start; the label text is replaced whenever an error is shown.
                errorMessagePanel = panel {
                    row {
                        icon(AllIcons.General.Error)
                        label(errorMessage ?: "")
                            .also { cell -> errorMessageLabel = cell.component }
                    }
                }.apply { visible(false) }
            }

        }
        // Attached after the panel is built so no listener fires while lateinit fields are still
        // unassigned.
        contextsComboBox.whenItemSelected { updateUi() }
        namespacesComboBox.whenItemSelected { updateUi() }
        servicesComboBox.whenItemSelected { updateInterceptionPanelUi() }
        updateUi()
        return centerPanel
    }

    /**
     * Stores the selected pair in a CONNECTING state before launching, so the coroutine reads the
     * pair from the state rather than the combo boxes.
     */
    private fun onButtonConnectClick(event: ActionEvent) {
        val context = contextsComboBoxModel.selectedItem as Context
        val namespace = namespacesComboBoxModel.selectedItem as String
        telepresenceConnectionState = TelepresenceToContextConnectionState(context, namespace, ConnectionState.CONNECTING)
        updateUi()
        startConnectingWithTelepresence()
    }

    @OptIn(InternalCoroutinesApi::class)
    private fun startConnectingWithTelepresence() {
        // Non-null because onButtonConnectClick has just stored both values.
        val context = telepresenceConnectionState.context!!
        val namespace = telepresenceConnectionState.namespace!!
        // Captured on the EDT so later EDT steps run in the dialog's modality and can run while
        // the dialog is showing.
        val modality = ModalityState.current().asContextElement()
        scope.launch(Dispatchers.IO + modality) {
            val k8sApiProvider = KubernetesApiProvider.getInstance(project)
            val k8sModel = k8sApiProvider.findModel(context)
            // Without a model there is nothing to connect; the state falls back to NOT_CONNECTED
            // and a generic error is shown.
            if (k8sModel == null) {
                LOG.error("failed to find k8sModel for context $context")
                withContext(Dispatchers.EDT + modality) {
                    telepresenceConnectionState = TelepresenceToContextConnectionState(null, null,
                            ConnectionState.NOT_CONNECTED)
                    showUnexpectedError()
                }
                return@launch
            }

            val connectionResult = connectWithTelepresence(namespace, k8sModel)

            // Back on the EDT: a failure carries a reason, a success carries the panel data.
            withContext(Dispatchers.EDT + modality) {
                if (connectionResult.isFailure) {
                    onTelepresenceConnectionToClusterFailed(connectionResult.reason!!)
                } else {
                    onTelepresenceConnectedToCluster(context, namespace, connectionResult.value!!)
                }
            }
        }.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { e ->
            if (e != null) {
                if (e is CancellationException) {
                    scope.launch(Dispatchers.EDT + modality) {
                        telepresenceConnectionState = TelepresenceToContextConnectionState(null, null,
                                ConnectionState.NOT_CONNECTED)
                        updateUi()
                    }
                } else {
                    LOG.error(e)
                    scope.launch(Dispatchers.EDT + modality) {
                        telepresenceConnectionState = TelepresenceToContextConnectionState(null, null,
                                ConnectionState.NOT_CONNECTED)
                        showUnexpectedError()
                    }
                }
            }
        }
    }

    /**
     * Stores the connected pair and the fetched panel data, then refreshes so the interception
     * panel appears.
     */
    @RequiresEdt
    private fun onTelepresenceConnectedToCluster(context: Context, namespace: String,
                                                 initialDataForInterceptionPanel: InitialDataForInterceptionPanel) {
        telepresenceConnectionState = TelepresenceToContextConnectionState(context, namespace, ConnectionState.CONNECTED)
        this.initialDataForInterceptionPanel = initialDataForInterceptionPanel
        updateUi()
    }

    /**
     * The four known problems map to states that offer the Install button; any other reason resets
     * to NOT_CONNECTED and expands the output with the expected-error message. newConnectionState
     * keeps the context and namespace, which the install handler later reads.
     */
    @RequiresEdt
    private fun onTelepresenceConnectionToClusterFailed(reason: TelepresenceProblem) {
        when (reason) {
            TelepresenceProblem.TelepresenceNotInstalled -> telepresenceConnectionState =
                telepresenceConnectionState.newConnectionState(ConnectionState.TELEPRESENCE_NOT_INSTALLED)

            TelepresenceProblem.TelepresenceOutdated -> telepresenceConnectionState =
                telepresenceConnectionState.newConnectionState(ConnectionState.TELEPRESENCE_OUTDATED)

            TelepresenceProblem.TrafficManagerNotInstalled -> telepresenceConnectionState =
                telepresenceConnectionState.newConnectionState(ConnectionState.TRAFFIC_MANAGER_NOT_INSTALLED)

            TelepresenceProblem.TrafficManagerOutdated -> telepresenceConnectionState =
                telepresenceConnectionState.newConnectionState(ConnectionState.TRAFFIC_MANAGER_OUTDATED)

            else -> {
                telepresenceConnectionState = telepresenceConnectionState.newConnectionState(ConnectionState.NOT_CONNECTED)
                requestedToShowOutputPanel = true
                errorMessage = EXPECTED_ERROR_HAPPENED_MSG
            }
        }
        updateUi()
    }

    /**
     * Installs whatever the current state says is missing, then returns to NOT_CONNECTED with the
     * same pair so the user can click Connect again. States without an install action are only
     * logged.
     */
    private fun onButtonInstallUtilityClick(actionEvent: ActionEvent) {
        val modality = ModalityState.current().asContextElement()
        when (telepresenceConnectionState.connectionState) {
            ConnectionState.TELEPRESENCE_NOT_INSTALLED, ConnectionState.TELEPRESENCE_OUTDATED -> {
                // Kept so that, whatever the install result, the state goes back to the same
                // context and namespace.
                val oldState = telepresenceConnectionState
                telepresenceConnectionState =
                    telepresenceConnectionState.newConnectionState(ConnectionState.TELEPRESENCE_INSTALLING)
                updateUi()
                scope.launch(Dispatchers.IO + modality + CoroutineName("download and install Telepresence from button 'install' click")) {
                    // Bridges the callback-based installer into the coroutine; it resumes once
                    // with the installer's result.
                    val result = suspendCancellableCoroutine { continuation -> downloadAndInstallTelepresence(project) { continuation.resume(it) } }
                    withContext(Dispatchers.EDT + modality) {
                        // A FailedInstallation adds its error text to the message and expands the
                        // output.
                        if (result is FailedInstallation) {
                            telepresenceConnectionState = oldState.newConnectionState(ConnectionState.NOT_CONNECTED)
                            errorMessage = KubernetesBundle.message("install.telepresence.failed", result.errorMsg.get())
                            requestedToShowOutputPanel = true
                            updateUi()
                        } else {
                            telepresenceConnectionState = oldState.newConnectionState(ConnectionState.NOT_CONNECTED)
                            updateUi()
                        }
                    }
                }
            }

            ConnectionState.TRAFFIC_MANAGER_NOT_INSTALLED, ConnectionState.TRAFFIC_MANAGER_OUTDATED -> {
                val oldState = telepresenceConnectionState
                // Only an outdated Traffic Manager is installed as an upgrade.
                val upgrade =
                    telepresenceConnectionState.connectionState == ConnectionState.TRAFFIC_MANAGER_OUTDATED
                telepresenceConnectionState =
                    telepresenceConnectionState.newConnectionState(ConnectionState.TELEPRESENCE_INSTALLING)
                updateUi()
                scope.launch(
                    Dispatchers.IO + modality + CoroutineName("install Traffic Manager from button 'install' click")
                ) {
                    val exitCode = try {
                        // The pair comes from the state, set when the failed connection was
                        // recorded.
                        val context = telepresenceConnectionState.context!!
                        val k8sApiProvider = KubernetesApiProvider.getInstance(project)
                        val k8sModel = k8sApiProvider.findModel(context)
                            ?: throw Exception("failed to find k8sModel for context $context")
                        val telepresenceModel = k8sModel.telepresenceModel

                        telepresenceModel.installTrafficManager(upgrade)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        LOG.error(e)
                        withContext(Dispatchers.EDT + modality) {
                            telepresenceConnectionState = oldState.newConnectionState(ConnectionState.NOT_CONNECTED)
                            showUnexpectedError()
                        }
                        return@launch
                    }

                    withContext(Dispatchers.EDT + modality) {
                        // Exit code 0 means success. Example: exit code 1 resets the state and
                        // shows the "install traffic manager failed" message with 1 in it.
                        if (exitCode == 0) {
                            telepresenceConnectionState = oldState.newConnectionState(ConnectionState.NOT_CONNECTED)
                            updateUi()
                        } else {
                            telepresenceConnectionState = oldState.newConnectionState(ConnectionState.NOT_CONNECTED)
                            errorMessage = KubernetesBundle.message("install.traffic.manager.failed", exitCode)
                            requestedToShowOutputPanel = true
                            updateUi()
                        }
                    }
                }
            }

            else -> LOG.error("unexpected state: ${telepresenceConnectionState.connectionState}")
        }
    }

    /**
     * Checks the stored state on the EDT, then creates the interception and run configuration off
     * the EDT; super.doOKAction, which closes the dialog, runs only after both succeed. Each
     * failure keeps the dialog open with a message.
     */
    override fun doOKAction() {
        val modality = ModalityState.current().asContextElement()

        val connectionTracker = telepresenceConnectionState
        if (connectionTracker.connectionState != ConnectionState.CONNECTED) {
            LOG.error("connection state is not ${ConnectionState.CONNECTED}. Current state: ${connectionTracker.connectionState}")
            showUnexpectedError()
            return
        }

        val context = connectionTracker.context
        if (context == null) {
            LOG.error("context is null")
            showUnexpectedError()
            return
        }

        val namespace = connectionTracker.namespace
        if (namespace == null) {
            LOG.error("namespace is null")
            showUnexpectedError()
            return
        }

        errorMessage = null
        // Disabled to stop a second submission while the coroutine runs. Each failure path below
        // re-enables it.
        okAction.isEnabled = false

        scope.launch(Dispatchers.IO + modality) {
            val k8sApiProvider = KubernetesApiProvider.getInstance(project)
            val k8sModel = k8sApiProvider.findModel(context)
            if (k8sModel == null) {
                LOG.error("failed to find k8sModel for context $context")
                withContext(Dispatchers.EDT) {
                    okAction.isEnabled = true
                    showUnexpectedError()
                }
                return@launch
            }

            val serviceObject = servicesComboBox.selectedItem as? KubernetesObject
            if (serviceObject == null) {
                LOG.error("A service must be selected. Current services combobox selected value: ${servicesComboBox.selectedItem}")
                withContext(Dispatchers.EDT) {
                    okAction.isEnabled = true
                    errorMessage = EXPECTED_ERROR_HAPPENED_MSG
                    requestedToShowOutputPanel = true
                    updateUi()
                }
                return@launch
            }

            // Commas and whitespace both separate values. Example: ",8080, 9090  5005" splits to
            // ["", "8080", "9090", "5005"], and the blank filter leaves the three ports.
            val splitter = Regex("[,\\s]+")
            val ports = portsTextField.text.split(splitter).filter { it.isNotBlank() }
            if (ports.isEmpty()) {
                LOG.error("Ports must be not empty and not blank. Current ports texts field value: ${portsTextField.text}, parsed ports: $ports")
                withContext(Dispatchers.EDT) {
                    okAction.isEnabled = true
                    errorMessage = KubernetesBundle.message("additional.parameters.empty.error")
                    portsTextField.isEnabled = true
                    updateUi()
                }
                return@launch
            }

            // Parsed the same way as the ports; an empty list is allowed.
            val extraParameters = extraParametersTextField.text.split(splitter).filter { it.isNotBlank() }

            val interceptOptions = TelepresenceInterceptOptions(ports, extraParameters)

            val createInterceptionResult = k8sModel.telepresenceModel.createInterception(serviceObject,
                    interceptOptions)

            if (createInterceptionResult.isFailure) {
                withContext(Dispatchers.EDT + modality) {
                    okAction.isEnabled = true
                    errorMessage = EXPECTED_ERROR_HAPPENED_MSG
                    requestedToShowOutputPanel = true
                    updateUi()
                }
                return@launch
            }

            // Failures here keep the dialog open, just like a failed interception.
            val configCreationResult = createAndSelectNewRunConfiguration(
                    environment,
                    context,
                    namespace,
                    createInterceptionResult.value,
                    project)

            if (configCreationResult.isFailure) {
                withContext(Dispatchers.EDT + modality) {
                    okAction.isEnabled = true
                    errorMessage = EXPECTED_ERROR_HAPPENED_MSG
                    requestedToShowOutputPanel = true
                    updateUi()
                }
                return@launch
            }

            withContext(Dispatchers.EDT + modality) { super.doOKAction() }
        }
    }

    /**
     * Used where a state should not be reachable: generic message, output expanded, full refresh.
     */
    private fun showUnexpectedError() {
        errorMessage = UNEXPECTED_ERROR_HAPPENED_MSG
        requestedToShowOutputPanel = true
        updateUi()
    }

    /**
     * Creates new run configuration parametrized the same way as the one [environment] is requested for.
     * Then the telepresence context intercept beforeRun task is added to this run configuration
     */
    private fun createAndSelectNewRunConfiguration(environment: ExecutionEnvironment,
                                                   context: Context,
                                                   namespace: String,
                                                   interception: TelepresenceObject,
                                                   project: Project): TelepresenceResult<Unit> {
        // Shared run manager for the project; the new settings are registered and selected through
        // it.
        val runManagerEx = RunManagerEx.getInstanceEx(project)

        // clone run configuration and prepare before run tasks
        val originalRunProfile = environment.runProfile as RunConfiguration
        // The clone carries the original settings; only its name gets a suffix.
        val newRunProfile: RunConfiguration = originalRunProfile.clone()
        with(newRunProfile) {
            name = originalRunProfile.name + " (Telepresence)"
        }

        // Requires the environment to come from stored settings; the same factory builds the new
        // settings.
        val configurationFactory = environment.runnerAndConfigurationSettings!!.factory
        val newConfigurationSettings = runManagerEx.createConfiguration(newRunProfile, configurationFactory)

        // The original before-run tasks are copied and the interception task is appended, so it
        // runs after them.
        val tasks = runManagerEx.getBeforeRunTasks(newRunProfile).toMutableList()
        val deployedTask = SetupTelepresenceInterceptionTask().apply {
            val deployedTaskState = SetupTelepresenceInterceptionTaskState().apply {
                contextName = context.name
                this.namespace = namespace
                interceptName = interception.interceptName
                interceptedServiceName = interception.workload
                localPort = interception.getPort()
            }
            // The task's state names the context, namespace, interception and local port it should
            // set up.
            loadState(deployedTaskState)
        }
        tasks.add(deployedTask)
        runManagerEx.setBeforeRunTasks(newRunProfile, tasks)

        runManagerEx.addConfiguration(newConfigurationSettings)
        // Selecting it makes the new configuration the current one in the run toolbar.
        runManagerEx.selectedConfiguration = newConfigurationSettings
        return TelepresenceResult.success(Unit)
    }

    /**
     * Lists every context configured in the provider, in provider order.
     */
    private fun getAvailableContexts(project: Project): List<Context> {
        val k8sApiProvider = KubernetesApiProvider.getInstance(project)
        return k8sApiProvider.configuredContexts.toList()
    }

    /**
     * Returning null makes doUpdateUi fall back to the first listed context.
     */
    private fun getCurrentContext(project: Project): Context? {
        return null
    }

    /**
     * Returns an empty list for a null context or when the provider has no model for it; the
     * latter is also logged.
     */
    private fun getAvailableNamespaces(project: Project, context: Context?): List<String> {
        if (context == null) {
            return emptyList()
        }
        val k8sApiProvider = KubernetesApiProvider.getInstance(project)
        val k8sModel = k8sApiProvider.findModel(context)
        if (k8sModel == null) {
            LOG.error("no model for context $context")
            return emptyList()
        }
        return k8sModel.getKnownNamespaces().toList()
    }

    /**
     * The model's own namespace, used when the previous selection is not valid for the chosen
     * context.
     */
    private fun getCurrentNamespace(project: Project, context: Context?): String? {
        if (context == null) {
            return null
        }
        val k8sApiProvider = KubernetesApiProvider.getInstance(project)
        val k8sModel = k8sApiProvider.findModel(context)
        if (k8sModel == null) {
            LOG.error("no model for context $context")
            return null
        }
        return k8sModel.getNamespace()
    }

    /*
     * Connects telepresence to the cluster unless it is already connected.
     * Returns the result of the connection; in case of success it contains
     * the services and existing interceptions shown in the interception panel.
     */
    private suspend fun connectWithTelepresence(namespace: String, k8sModel: KubernetesApiModel)
            : TelepresenceResult<InitialDataForInterceptionPanel> {
        // Refreshes availability first so a connection made outside the dialog is detected and
        // doTelepresenceConnect is skipped. A failed connect returns only its reason. Otherwise
        // Deployments, ReplicaSets and StatefulSets are merged and sorted by name; example:
        // deployments [web] and statefulsets [db] give [db, web].
        val telepresenceModel = k8sModel.telepresenceModel

        telepresenceModel.updateAvailability(true)

        if (telepresenceModel.availability != TelepresenceAvailability.CONNECTED) {
            val connectResult = doTelepresenceConnect(k8sModel, namespace)
            if (connectResult.isFailure) {
                return TelepresenceResult.failure(connectResult.reason)
            }
        }

        val allServices = buildList<KubernetesObject> {
            addAll(k8sModel.getResource(KubernetesEntity.Deployment).getValue())
            addAll(k8sModel.getResource(KubernetesEntity.ReplicaSet).getValue())
            addAll(k8sModel.getResource(KubernetesEntity.StatefulSet).getValue())
        }.sortedBy { it.metadata.name }

        val allIntercepts = telepresenceModel.interceptions.getValue()

        return TelepresenceResult.success(InitialDataForInterceptionPanel(allServices, allIntercepts))
    }

    /**
     * Tied to the dialog's disposable; width is capped at 500 while the height is kept.
     */
    private fun createOutputComponent(): OutputLogPanel {
        return OutputLogPanel(disposable, project).apply {
            maximumSize = Dimension(500, maximumSize.height)
        }
    }

    /**
     * Cancelling before super.dispose stops pending jobs and fires the cancellation handler from
     * startConnectingWithTelepresence.
     */
    override fun dispose() {
        scope.cancel()
        super.dispose()
    }

    /**
     * Snapshot taken when the connection succeeded; it is not refreshed while the dialog stays
     * open.
     */
    private class InitialDataForInterceptionPanel(val availableServices: List<KubernetesObject>,
                                                  val existingInterceptions: List<TelepresenceObject>)

    /**
     * Data class equality lets these values be compared by content.
     */
    private data class TelepresenceToContextConnectionState(val context: Context?,
                                                            val namespace: String?,
                                                            val connectionState: ConnectionState) {
        /**
         * Keeps context and namespace and changes only the state.
         */
        fun newConnectionState(newConnectionState: ConnectionState): TelepresenceToContextConnectionState {
            return TelepresenceToContextConnectionState(context, namespace, newConnectionState)
        }
    }

    /**
     * doUpdateUi maps each value to the rows it shows; the installing values show progress instead
     * of the Install button.
     */
    private enum class ConnectionState {
        NOT_CONNECTED,
        CONNECTING,
        TELEPRESENCE_NOT_INSTALLED,
        TELEPRESENCE_OUTDATED,
        TELEPRESENCE_INSTALLING,
        TRAFFIC_MANAGER_NOT_INSTALLED,
        TRAFFIC_MANAGER_OUTDATED,
        TRAFFIC_MANAGER_INSTALLING,
        CONNECTED
    }

    /**
     * Messages are resolved once per class load and reused for every dialog.
     */
    companion object {
        private val LOG = logger<DebugWithTelepresenceDialog>()
        private val EXPECTED_ERROR_HAPPENED_MSG = KubernetesBundle.message("expected.error.happened.text")
        private val UNEXPECTED_ERROR_HAPPENED_MSG = KubernetesBundle.message("unexpected.error.happened.text")
    }
}
