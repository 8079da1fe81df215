/*
 * Adds a clickable inlay after TCP container or Service port numbers in Kubernetes YAML manifests.
 * The click either starts port forwarding, opens the forwarded port in a browser or creates a
 * database data source. collect first filters the element with isValidElement, then reads a
 * KubernetesObject that is parsed in the background from the whole YAML document and cached per
 * document. While that parse is pending no inlay is shown; when it finishes, a hint refresh makes
 * collect run again. The hint depends on whether an API model exists and whether an active
 * forwarding already covers the port. Every click handler is a closure over the state read during
 * collect.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.ide.BrowserUtil
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.get
import com.intellij.kubernetes.getK8sMetaType
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getValueK8sMetaTypeProxy
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.database.KubernetesCredentialExtractor
import com.intellij.kubernetes.database.KubernetesDatabaseIntegration
import com.intellij.kubernetes.database.KubernetesDatabaseTypes
import com.intellij.kubernetes.database.KubernetesPortForwardingDataSourceConfig
import com.intellij.kubernetes.database.KubernetesPortForwardingDatabaseType
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.kubernetesNotificationGroup
import com.intellij.kubernetes.view.execution.KubernetesObjectInfo
import com.intellij.kubernetes.view.execution.KubernetesPortForwardingService
import com.intellij.kubernetes.view.execution.PortForwardingProcess
import com.intellij.kubernetes.view.execution.PortForwardingUtils
import com.intellij.kubernetes.view.execution.isActive
import com.intellij.kubernetes.view.mappers.yamlToKubernetesObject
import com.intellij.kubernetes.view.ui.actions.KubernetesPortForwardingDialog
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.backgroundWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.TaskCancellation
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTreeUtil

import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1DaemonSet
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Job
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1ReplicaSet
import io.kubernetes.client.openapi.models.V1ReplicationController

import java.awt.event.MouseEvent
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Uses the supplied coroutine scope both for the background YAML parse and for the hint refresh
 * launched when the parse completes.
 */
internal class ContainerPortInlayCollector(private val scope: CoroutineScope) : InlayHintsCollector {

  /**
   * The Deferred itself is cached with the document as dependency. Repeat calls while parsing get
   * the same in-flight job instead of a new parse, and any document change drops the cache so a
   * fresh parse starts.
   */
  private fun getCachedKubernetesObject(document: YAMLDocument, project: Project, scope: CoroutineScope): Deferred<KubernetesObject?> {
    val cachedValuesManager = CachedValuesManager.getManager(project)
    return cachedValuesManager.getCachedValue(document) {
      val kubernetesObjectDeferred: Deferred<KubernetesObject?> = scope.async {
        // The text is read under readAction because this runs on a background coroutine, not in
        // the collector's read context.
        val text = readAction { document.text }
        val kubernetesObject = yamlToKubernetesObject(text)
        // Refreshing on EDT after the parse makes collect run again and find the Deferred
        // completed. Without it, inlays would only appear on some later unrelated refresh.
        scope.launch {
          withContext(Dispatchers.EDT) {
            refreshInlayHintsForFile(project, document.containingFile, "KubernetesPortForwardingInlayProvider.kubernetesObjectComputed")
          }
        }
        kubernetesObject
      }
      CachedValueProvider.Result.create(kubernetesObjectDeferred, document)
    }
  }

  /**
   * Returns true on every path so the collector keeps visiting other elements; each early return
   * just means no inlay for this element.
   */
  override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
    if (!isValidElement(element)) return true

    // isValidElement has already ensured that element is a YAMLKeyValue with a scalar value, so
    // both casts hold here.
    val portValueElement = (element as YAMLKeyValue).value as YAMLScalar
    val project = editor.project ?: return true
    val portString = portValueElement.textValue
    // A non-numeric value, such as a named port like "http", gets no hint.
    val portValue = portString.toIntOrNull() ?: return true
    val kubernetesApi = KubernetesApiProvider.getInstance(project)
    val document = PsiTreeUtil.getParentOfType(element, YAMLDocument::class.java, true) ?: return true
    val cacheData = getCachedKubernetesObject(document, project, scope)
    // collect never waits on the parse. It skips this element and relies on the refresh launched
    // in getCachedKubernetesObject to come back.
    if (!cacheData.isCompleted) {
      if (LOG.isDebugEnabled) {
        LOG.debug("Not providing inlay, because waiting for kubernetes object for ${document.textOffset}")
      }
      return true
    }

    val kubernetesObject = cacheData.getCompleted() ?: return true
    val apiModel = kubernetesApi.findModel()
    val kind = kubernetesObject.kind ?: return true
    val entity = KubernetesEntity.findByKind(kind) ?: return true
    val objectName = kubernetesObject.metadata?.name ?: return true
    // When the manifest has no namespace, the model's current namespace is used. The resulting
    // KubernetesObjectInfo must equal the forwarding's objectInfo for a match.
    val portForwardingProcess = apiModel?.let {
      val namespace = kubernetesObject.metadata?.namespace ?: apiModel.getNamespace()
      findActivePortForwarding(apiModel, KubernetesObjectInfo(entity, namespace, objectName), portValue)
    }

    // There are three cases: with no API model the user is offered context actions, with an active
    // forwarding the port gets a browser or database hint, and otherwise the port forwarding
    // dialog opens.
    val (hintText, hintAction) = if (apiModel == null) {
      // no current api model
      val hintText = KubernetesBundle.message("KubernetesPortForwardingInlayProvider.hint.title")
      val hintAction: (MouseEvent) -> Unit = { e ->
        val actionManager = ActionManager.getInstance()
        val kubernetesApiProvider = KubernetesApiProvider.getInstance(project)
        val action = if (kubernetesApiProvider.getExistingContexts().isNotEmpty()) {
          actionManager.getAction("Kubernetes.SetCurrentContext")
        } else {
          actionManager.getAction("Kubernetes.AddContexts")
        }
        createAndShowPopup(editor, project, DefaultActionGroup(action), e)
      }
      Pair(hintText, hintAction)
    }
    else if (portForwardingProcess != null) {
      determineActiveForwardingHint(editor, kubernetesObject, apiModel, portForwardingProcess, portValue)
    }
    else {
      val hintText = KubernetesBundle.message("KubernetesPortForwardingInlayProvider.hint.title")
      // The cached object is shared by every hint in this document. The namespace is filled in
      // only for the dialog call and restored in finally, even to null, so the cached object keeps
      // matching the manifest.
      val hintAction: (MouseEvent) -> Unit = { _ ->
        val originalNamespace = kubernetesObject.metadata?.namespace
        kubernetesObject.metadata?.namespace = originalNamespace ?: apiModel.getNamespace()
        try {
          KubernetesPortForwardingDialog.show(apiModel, kubernetesObject, null, true, port = portValue)
        } finally {
          kubernetesObject.metadata?.namespace = originalNamespace
        }
        Unit
      }
      Pair(hintText, hintAction)
    }

    if (LOG.isDebugEnabled) {
      LOG.debug("Computing presentation for ${kubernetesObject.kind} inlay at ${document.textOffset}")
    }
    val presentation = addInlayPresentation(editor, hintText, hintAction)
    // The inlay is anchored at the end of the port scalar, and the enclosing mapping's end offset
    // is passed for placement. The secondary handler opens the context menu with the stop action
    // when applicable.
    addInlineInlayWithMappingPlacement(editor, sink, portValueElement.textRange.endOffset, (element.parent as? YAMLMapping)?.textRange?.endOffset, presentation) { mouseEvent, _ ->
      showContextMenu(mouseEvent, editor, apiModel, portForwardingProcess)
    }
    return true
  }

  /**
   * The checks are, in order: a key-value with a scalar value, a supported metatype field, a
   * top-level kind among the supported entities, and a TCP or absent protocol.
   */
  internal fun isValidElement(element: PsiElement): Boolean {
    if (element !is YAMLKeyValue) return false
    val valueElement = element.value as? YAMLScalar ?: return false
    if (!isSupportedMetatype(element)) return false

    // An absent or non-scalar kind is compared as null; a kind equal to no supported entity's kind
    // rejects the element.
    element.getTopLevelMapping()?.get("kind")?.let { it as? YAMLScalar }?.textValue.let { kind ->
      when { // exclusion for non-supported entities - filter on kind
        PortForwardingUtils.supportedEntities.none { it.kind == kind } -> return false
      }
    }
    // a port with an explicit protocol other than TCP is skipped
    PsiTreeUtil.getParentOfType(valueElement, YAMLMapping::class.java, true)
      ?.get("protocol")?.let { it as? YAMLScalar }?.textValue
      ?.let { protocol ->
        when {
          // The comparison ignores case, so "tcp" passes and "UDP" rejects; a port mapping with no
          // protocol key passes.
          protocol.equals("TCP",true) -> protocol
          else -> return false
        }
      }
    return true
  }

  /**
   * Walks every ancestor up to the file root, so an ephemeralContainers key at any depth above the
   * element excludes it.
   */
  private fun isUnderEphemeralContainers(element: YAMLKeyValue): Boolean {
    var current: PsiElement? = element.parent
    while (current != null) {
      if (current is YAMLKeyValue && current.keyText == "ephemeralContainers") {
        return true
      }
      current = current.parent
    }
    return false
  }

  /**
   * Mappings are read as "local:remote". For portValue 80, "8080:80" matches, while ":80" (empty
   * local part) and "80" (one part) do not. The first matching active forwarding for this object
   * wins.
   */
  private fun findActivePortForwarding(apiModel: KubernetesApiModel, objectInfo: KubernetesObjectInfo, portValue: Int): PortForwardingProcess? {
    val service = KubernetesPortForwardingService.getInstance()
    val activeForwardings = service.getPortForwardingProcesses(apiModel)
      .filter { it.isActive && it.portForwarding.objectInfo == objectInfo }

    val activeForwarding = activeForwardings.firstOrNull { forwarding ->
      forwarding.portForwarding.mappings.any { mapping ->
        val parts = mapping.split(":")
        parts.size == 2 && parts[0] != "" && parts[1].toIntOrNull() == portValue
      }
    }
    return activeForwarding
  }

  private fun determineActiveForwardingHint(editor: Editor, kubernetesObject: KubernetesObject, apiModel: KubernetesApiModel, activeForwarding: PortForwardingProcess, portValue: Int): Pair<String, (MouseEvent) -> Unit> {
    // Check if this is a database container
    val detectedDbType = detectDatabaseImage(kubernetesObject)
    val (hintText, hintAction) = if (detectedDbType != null) {
      // collect returns before reaching here when the editor has no project.
      val project = editor.project!!
      createDatabaseDataSourceHint(project, kubernetesObject, apiModel, activeForwarding, portValue, detectedDbType)
    }
    else {
      createOpenInBrowserHint(activeForwarding, portValue)
    }
    return Pair(hintText, hintAction)
  }

  /**
   * Only the regular containers list of a pod or pod template is inspected. Other kinds, including
   * Service, return null and so get the browser hint.
   */
  private fun detectDatabaseImage(kubernetesObject: KubernetesObject): KubernetesPortForwardingDatabaseType? {
    // pick only first db container
    val containers = when(kubernetesObject) {
      is V1Pod -> kubernetesObject.spec?.containers
      is V1Deployment -> kubernetesObject.spec?.template?.spec?.containers
      is V1ReplicaSet -> kubernetesObject.spec?.template?.spec?.containers
      is V1Job -> kubernetesObject.spec?.template?.spec?.containers
      is V1DaemonSet -> kubernetesObject.spec?.template?.spec?.containers
      is V1ReplicationController -> kubernetesObject.spec?.template?.spec?.containers
      else -> null
    } ?: return null

    // The first container whose image maps to a known database type decides the type.
    val detectedDbType = containers.firstNotNullOfOrNull { KubernetesDatabaseTypes.getDatabaseType(it.image) }

    return detectedDbType
  }

  private fun createDatabaseDataSourceHint(project: Project, kubernetesObject: KubernetesObject, apiModel: KubernetesApiModel, activeForwarding: PortForwardingProcess, portValue: Int, detectedDbType: KubernetesPortForwardingDatabaseType): Pair<String, (MouseEvent) -> Unit> {
    val hintText = KubernetesBundle.message("KubernetesPortForwardingInlayProvider.hint.create.database")
    // If no mapping yields a numeric local port, the click does nothing.
    val hintAction: (MouseEvent) -> Unit = { _ ->
      val localPort = findLocalPort(activeForwarding, portValue)
      if (localPort != null) {
        val credentials = try {
          // Extraction runs under a cancellable modal progress whose cancel button skips it.
          // Cancellation or any failure yields null credentials and the data source is still
          // created; only non-cancellation failures are logged as errors.
          runWithModalProgressBlocking(ModalTaskOwner.project(project), KubernetesBundle.message("KubernetesPortForwardingInlayProvider.extracting.database.credentials"), TaskCancellation.cancellable().withButtonText(KubernetesBundle.message("modal.progress.title.skip")), {
            KubernetesCredentialExtractor.extractCredentials(kubernetesObject, apiModel, detectedDbType)
          })
        } catch (ex: Exception) {
          if (ex !is CancellationException) {
            Logger.getInstance(ContainerPortInlayCollector::class.java).error(ex)
          }
          null
        }
        // The host falls back to localhost when the forwarding has no addresses, and the pod name
        // to "unknown" when metadata has none.
        val config = KubernetesPortForwardingDataSourceConfig(
          host = activeForwarding.portForwarding.addresses.firstOrNull() ?: "localhost",
          localPort = localPort,
          remotePort = portValue,
          databaseType = detectedDbType,
          podName = kubernetesObject.metadata.name ?: "unknown",
          kind = activeForwarding.portForwarding.objectInfo.entity.kind,
          namespace = activeForwarding.portForwarding.objectInfo.namespace,
          contextName = apiModel.currentContextObject.name,
          credentials = credentials
        )
        createDatabaseDataSource(project, config)
      }
    }
    return Pair(hintText, hintAction)
  }

  private fun createDatabaseDataSource(project: Project, config: KubernetesPortForwardingDataSourceConfig) {
    // Only the first registered database integration is used. With none registered, a warning
    // notification offers to open the plugin settings instead.
    val databaseIntegration = KubernetesDatabaseIntegration.EP_NAME.extensionList.firstOrNull()
    if (databaseIntegration != null) {
      databaseIntegration.createDatabaseDataSource(project, config)
    } else {
      // Show notification if plugin not available
      val notification = kubernetesNotificationGroup.createNotification(
        KubernetesBundle.message("KubernetesPortForwardingInlayProvider.provider.name"),
        KubernetesBundle.message("KubernetesPortForwardingInlayProvider.database.plugin.required"),
        NotificationType.WARNING
      )
      notification.addAction(
        NotificationAction.createSimpleExpiring(KubernetesBundle.message("KubernetesPortForwardingInlayProvider.install.database.plugin")) {
          val pluginId = "Database Tools and SQL"
          try {
            // If opening the plugin manager with a search term throws anything, the generic
            // settings dialog is opened on the named page instead.
            ShowSettingsUtilImpl.showSettingsDialog(project, "preferences.pluginManager", pluginId)
          }
          catch (t: Throwable) {
            ShowSettingsUtil.getInstance().showSettingsDialog(project, KubernetesBundle.message("KubernetesPortForwardingInlayProvider.install.database.all.plugins.page"))
          }
        }
      )
      notification.notify(project)
    }
  }

  private fun createOpenInBrowserHint(activeForwarding: PortForwardingProcess, portValue: Int): Pair<String, (MouseEvent) -> Unit> {
    val hintText = KubernetesBundle.message("KubernetesPortForwardingInlayProvider.hint.open.browser")
    val hintAction: (MouseEvent) -> Unit = { _ ->
      val localPort = findLocalPort(activeForwarding, portValue)
      if (localPort != null) {
        val address = activeForwarding.portForwarding.addresses.firstOrNull() ?: "localhost"
        BrowserUtil.browse("http://$address:$localPort")
      }
    }
    return Pair(hintText, hintAction)
  }

  /**
   * Unlike findActivePortForwarding, this needs a numeric local part: "abc:80" matches there but
   * yields null here.
   */
  private fun findLocalPort(activeForwarding: PortForwardingProcess, portValue: Int) = activeForwarding.portForwarding.mappings
    .firstNotNullOfOrNull { mapping ->
      val parts = mapping.split(":")
      if (parts.size == 2 && parts[1].toIntOrNull() == portValue) {
        parts[0].toIntOrNull()
      }
      else null
    }

  /**
   * The icon is picked by comparing the hint text to bundle messages. Both the no-model and the
   * no-forwarding hints use hint.title and therefore get the ForwardPorts icon.
   */
  private fun addInlayPresentation(editor: Editor, hintText: String, hintAction: (MouseEvent) -> Unit): InlayPresentation {
    val presentation = buildHoverInlayButton(
      editor,
      when (hintText) {
        KubernetesBundle.message("KubernetesPortForwardingInlayProvider.hint.open.browser") -> KubernetesIcons.PpWeb
        KubernetesBundle.message("KubernetesPortForwardingInlayProvider.hint.create.database") -> KubernetesIcons.Dbms
        else -> KubernetesIcons.ForwardPorts
      },
      hintText,
      null
    ) { event, _ -> hintAction(event) }
    return presentation
  }

  /**
   * Accepts ContainerPort.containerPort outside ephemeralContainers, or ServicePort.port; every
   * other field rejects.
   */
  private fun isSupportedMetatype(element: YAMLKeyValue): Boolean {
    val typeName = getK8sMetaType(element)?.typeName
    val fieldName = element.getValueK8sMetaTypeProxy()?.field?.name
    return when {
      typeName == "io.k8s.api.core.v1.ContainerPort" && fieldName == "containerPort" && !isUnderEphemeralContainers(element) -> true
      typeName == "io.k8s.api.core.v1.ServicePort" && fieldName == "port" -> true
      else -> false
    }
  }

  private fun createAndShowPopup(editor: Editor, project: Project, actionGroup: DefaultActionGroup, e: MouseEvent) {
    // Editor and project go into the data context so the context actions can resolve them when run
    // from the popup.
    val context = SimpleDataContext.builder()
      .add(CommonDataKeys.EDITOR, editor)
      .add(CommonDataKeys.PROJECT, project)
      .build()

    val popup = JBPopupFactory.getInstance().createActionGroupPopup(
      null,
      actionGroup,
      context,
      JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
      false
    )
    // The popup opens at the mouse's screen position over the editor's content component.
    popup.showInScreenCoordinates(editor.contentComponent, e.locationOnScreen)
  }

  private fun showContextMenu(e: MouseEvent,
                              editor: Editor,
                              apiModel: KubernetesApiModel?,
                              activeForwarding: PortForwardingProcess?) {
    // The forwarding's isActive is checked again when the menu opens, since it may have stopped
    // after collect ran.
    val customActions = if (activeForwarding != null && activeForwarding.isActive && apiModel != null) {
      val stopAction = DumbAwareAction.create(KubernetesBundle.message("action.Kubernetes.StopPortForwarding.text")) {
        // Stopping runs in the model's coroutine scope inside backgroundWriteAction, not on the
        // click thread.
        apiModel.coroutineScope.launch {
          backgroundWriteAction {
            KubernetesPortForwardingService.getInstance().stopPortForwarding(apiModel.currentContextObject, activeForwarding.portForwarding, false)
          }
        }
      }
      listOf(stopAction)
    }
    else emptyList<AnAction>()

    // Any custom stop action is shown together with the standard inlay popup entries under KEY and
    // the provider name.
    showStandardInlayPopup(editor, KEY, KubernetesBundle.message("KubernetesPortForwardingInlayProvider.provider.name"), e, customActions)
  }
}

/**
 * File-level logger, named after the provider class, used by collect's debug messages.
 */
private val LOG = Logger.getInstance(KubernetesPortForwardingInlayProvider::class.java)
