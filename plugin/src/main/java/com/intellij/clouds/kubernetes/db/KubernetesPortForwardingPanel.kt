/*
 * Builds the Swing panel where a database data source sets up Kubernetes port forwarding: a
 * checkbox, then context, namespace, resource type and resource combos, plus host and container
 * port fields. Ticking the checkbox enables the inner rows and starts one background coroutine
 * that loads contexts, then namespaces for the chosen context, then resources. Changing the
 * context reloads namespaces, and changing namespace or resource type clears and reloads the
 * resource combo. Provider calls run in a project service's coroutine scope, and each result
 * replaces a combo model on the EDT while keeping the prior selection. updateSettings fills the
 * widgets from a config and getSettings reads them back into one.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.database.dataSource.DataSourceConfigurable
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ui.SortedComboBoxModel
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ValidationInfoBuilder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls
import javax.swing.JCheckBox
import javax.swing.DefaultComboBoxModel
import javax.swing.JComboBox
import javax.swing.JPanel
import javax.swing.JTextField

internal class KubernetesPortForwardingPanel(
  private val kubernetesProvider: KubernetesProviderForDB,
  internal val project: Project,
  internal val defaultHostPort: String?,
  internal val configurable: DataSourceConfigurable,
) {

  /**
   * Project-level service whose only job is to hold the coroutine scope the platform passes to its
   * constructor; every load in this panel is launched in it.
   */
  @Service(Service.Level.PROJECT)
  private class MyService(val coroutineScope: CoroutineScope)

  internal val coroutineScope: CoroutineScope = project.service<MyService>().coroutineScope

  /**
   * Any failure from the provider is shown on the data source's page and reported to the Kubernetes notifications.
   */
  internal val handler: CoroutineExceptionHandler = DataLoadErrorHandler(CoroutineExceptionHandler.Key, this)

  /**
   * These lateinit widgets are assigned only when the lazy panel is first built, so reading them
   * before getComponent throws UninitializedPropertyAccessException.
   */
  internal lateinit var usePortForwarding: JCheckBox
  internal lateinit var context: JComboBox<String>
  internal lateinit var namespace: JComboBox<String>
  internal lateinit var resourceType: JComboBox<String>
  internal lateinit var resource: JComboBox<String>

  /** The resource of the data source's stored settings; reloading the namespaces empties the resource combo. */
  private var storedResource: String? = null
  internal lateinit var hostPort: JTextField
  internal lateinit var containerPort: JTextField
  internal lateinit var innerPanel: Panel

  /**
   * Built on the first getComponent call; updateState at the end applies the checkbox's initial
   * enabled state to the inner rows.
   */
  private val panel: JPanel by lazy {
    panel {
      row {
        usePortForwarding = checkBox(KubernetesBundle.message("Kubernetes.db.use.port.forwarding"))
          .applyToComponent {
            // Fires on each check or uncheck, including one caused by updateSettings, so the lists
            // reload whenever forwarding is switched on.
            addItemListener { updateState() }
          }
          .component
      }

      indent {
        innerPanel = panel {
          row(KubernetesBundle.message("Kubernetes.db.context")) {
            context = comboBox()
              .applyToComponent {
                addActionListener {
                  // Captured before launch so the load uses the context chosen at the moment of
                  // the action; a null or non-String item becomes an empty string below.
                  val selected = selectedItem as? String
                  coroutineScope.launch(handler) {
                    // The true argument makes the progress cancellable by the user.
                    withBackgroundProgress(project, KubernetesBundle.message("Kubernetes.db.namespaces.load"), true) {
                      loadNamespaces(selected.orEmpty())
                    }
                  }
                }
              }
              .component
          }

          row(KubernetesBundle.message("Kubernetes.db.namespace")) {
            namespace = comboBox()
              .applyToComponent {
                // Because loadNamespaces re-sets selectedItem, which fires this listener in Swing,
                // a namespace reload also triggers a resource reload.
                addActionListener { updateResources() }
              }
              .component
          }

          row(KubernetesBundle.message("Kubernetes.db.resource.type")) {
            // A fixed list, not built by the editable sorted helper, so it cannot be typed into
            // and starts with its first entry selected.
            resourceType = comboBox(DefaultComboBoxModel(arrayOf("Deployment", "Pod", "ReplicaSet", "Service", "StatefulSet")))
              .applyToComponent {
                addActionListener { updateResources() }
              }
              .component
          }

          row(KubernetesBundle.message("Kubernetes.db.resource")) {
            resource = comboBox()
              .component
          }

          row(KubernetesBundle.message("Kubernetes.db.host.port")) {
            hostPort = textField().validationOnInput {
              validatePort(it, KubernetesBundle.message("Kubernetes.db.host.port.type"))
            }
              .applyToComponent {
                // A null defaultHostPort leaves the field empty.
                text = defaultHostPort
              }
              .component
          }.rowComment(KubernetesBundle.message("Kubernetes.db.get.default.host.port"))

          row(KubernetesBundle.message("Kubernetes.db.container.port")) {
            containerPort = textField().validationOnInput {
              validatePort(it, KubernetesBundle.message("Kubernetes.db.container.port.type"))
            }
              .component
          }
        }
      }

      updateState()
    }.apply {
      // The configurable serves as the parent disposable, so the validators live as long as it
      // does.
      registerValidators(configurable)
    }
  }

  /**
   * An empty field passes; otherwise the text must parse as an Int in 0..65535 inclusive. For
   * example "5432" passes, while "70000" and "abc" both return the invalid-port error.
   */
  internal fun ValidationInfoBuilder.validatePort(port: JTextField, portType: @Nls String): ValidationInfo? {
    val value = port.text
    if (!value.isNullOrEmpty()) {
      val number = value.toIntOrNull()
      if (number == null || number !in 0..65535) {
        return error(KubernetesBundle.message("Kubernetes.db.invalid.port", portType))
      }
    }
    return null
  }

  /**
   * The selection becomes an empty string rather than null, and only a SortedComboBoxModel has its
   * items cleared; loadResources treats the empty string as no selection.
   */
  internal fun resetComboBox(comboBox: JComboBox<*>) {
    val model = comboBox.model
    model.selectedItem = ""

    (model as? SortedComboBoxModel<*>)?.setAll(emptyList())
  }

  /**
   * The three selections are read here, before launch, so the background load works on a
   * consistent snapshot.
   */
  internal fun updateResources() {
    resetComboBox(resource)

    val context0 = context.selectedString
    val namespace0 = namespace.selectedString
    val resourceType0 = resourceType.selectedString

    coroutineScope.launch(handler) {
      withBackgroundProgress(project, KubernetesBundle.message("Kubernetes.db.resource.load"), true) {
        loadResources(context0, namespace0, resourceType0)
      }
    }
  }

  /**
   * Yields null when nothing is selected or the item is not a String.
   */
  private val JComboBox<String>.selectedString: String?
    get() = selectedItem as? String

  /** Editable, so a stored selection shows before the lists are loaded, and a name not in the list can be typed. */
  internal fun Row.comboBox(): Cell<ComboBox<String>> =
    comboBox(SortedComboBoxModel(emptyList(), String.CASE_INSENSITIVE_ORDER)).applyToComponent { isEditable = true }

  /**
   * Nothing loads while forwarding is off; when on, contexts, namespaces and resources load in
   * order inside one coroutine, using the selections captured before launch.
   */
  internal fun updateState() {
    val isEnabled = usePortForwarding.isSelected
    innerPanel.enabled(isEnabled)

    val selectedContext = context.selectedString
    val selectedNamespace = namespace.selectedString
    val resourceType0 = resourceType.selectedString
    if (isEnabled) {
      coroutineScope.launch(handler) {
        withBackgroundProgress(project, KubernetesBundle.message("Kubernetes.db.context.load"), true) {
          loadContexts()
          loadNamespaces(selectedContext.orEmpty())
          loadResources(selectedContext, selectedNamespace, resourceType0)
        }
      }
    }
  }

  internal suspend fun loadContexts() {
    val values = kubernetesProvider.getContexts()

    // ModalityState.any lets the model swap run even while a modal dialog is open.
    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      // Replacing the model drops the selection, so it is saved first and set again afterwards; a
      // typed value not in the new list still shows because the combo is editable.
      val selected = context.selectedItem
      context.model = SortedComboBoxModel(values, String.CASE_INSENSITIVE_ORDER)
      context.selectedItem = selected
    }
  }

  internal suspend fun loadNamespaces(context: String) {
    val namespaces = kubernetesProvider.getNamespaces(context)

    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      val selected = namespace.selectedItem
      namespace.model = SortedComboBoxModel(namespaces, String.CASE_INSENSITIVE_ORDER)
      namespace.selectedItem = selected
    }
  }

  internal suspend fun loadResources(context: String?, namespace: String?, resourceType: String?) {
    // If any of the three is null or blank, the provider is not called and the resource combo is
    // left as it is.
    if (context.isNullOrBlank() || namespace.isNullOrBlank() || resourceType.isNullOrBlank()) return
    val resources = kubernetesProvider.getResources(context, namespace, resourceType)
    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      // Example: after resetComboBox the item is "", so with storedResource "db-0" present in the
      // list, "db-0" is chosen; if the list lacks it, selected is null and the first entry is
      // picked.
      val selected = (resource.selectedItem as? String)?.takeIf { it.isNotEmpty() } ?: storedResource?.takeIf { it in resources }
      resource.model = SortedComboBoxModel(resources, String.CASE_INSENSITIVE_ORDER)
      // Keeps a selection that was already made, else the stored resource that the list holds.
      // Otherwise selects the first resource, only when the list is not empty. Setting
      // selectedIndex to 0 on an empty model would throw.
      if (selected != null) {
        resource.selectedItem = selected
      }
      else if (resources.isNotEmpty()) {
        resource.selectedIndex = 0
      }
    }
  }

  fun getComponent(): JPanel = panel

  /**
   * The combos and fields are filled before the checkbox, so when setting isSelected changes it
   * and runs updateState, the loads use these stored values.
   */
  fun updateSettings(config: KubernetesDBPortForwardingConfig) {
    context.apply {
      selectedItem = config.context
    }
    namespace.apply {
      selectedItem = config.namespace
    }
    resourceType.apply {
      selectedItem = config.resourceType
    }
    resource.apply {
      selectedItem = config.resource
    }
    storedResource = config.resource
    hostPort.apply {
      text = config.hostPort
    }
    containerPort.apply {
      text = config.containerPort
    }
    usePortForwarding.apply {
      isSelected = config.isEnabled
    }
  }

  /**
   * Returns the widgets' current values as they stand: empty or non-String combo selections become
   * null, and the port texts are copied unchanged, possibly empty.
   */
  fun getSettings(): KubernetesDBPortForwardingConfig {
    return KubernetesDBPortForwardingConfig(
      isEnabled = usePortForwarding.isSelected,
      context = context.selectedString,
      namespace = namespace.selectedString,
      resourceType = resourceType.selectedString,
      resource = resource.selectedString,
      hostPort = hostPort.text,
      containerPort = containerPort.text,
    )
  }
}
