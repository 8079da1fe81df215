/*
 * Adds show and copy buttons after the name of each container env entry whose value comes from a
 * ConfigMap or Secret key reference in a Kubernetes YAML document. collect reads the reference
 * from the PSI tree and picks a click handler once, when hints are collected. If a model exists
 * and its watched ConfigMaps or Secrets already hold the key, that value is captured and used
 * directly. If a model exists but the value is missing, each click launches a coroutine that reads
 * the object through EnvValueFetcher and then acts on the EDT. With no model, a click offers an
 * action that sets or adds a context instead.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.RequestFailedException
import com.intellij.kubernetes.database.getMapView
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.yamlToKubernetesObject
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import io.kubernetes.client.openapi.models.V1ConfigMap
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Secret
import java.awt.AWTEvent
import java.awt.Dimension
import java.awt.Point
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.awt.event.AWTEventListener
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JTextArea
import javax.swing.ScrollPaneConstants
import javax.swing.SwingUtilities
import javax.swing.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Inlay collector for env references; scope runs the per-click fetches started by runActionForRef,
 * so their lifetime follows that scope.
 */
class EnvValueInlayCollector(private val scope: CoroutineScope) : InlayHintsCollector {

    companion object {
        const val VALUE_POPUP_MAX_WIDTH = 700
        const val VALUE_POPUP_MAX_HEIGHT = 400
        /**
         * Delay in milliseconds for the Swing Timer that closes the value popup opened by
         * showValuePopup.
         */
        const val VALUE_POPUP_FADEOUT = 5000
        /**
         * Held as Long but converted with toInt() at every showBalloonPopup call.
         */
        const val MESSAGE_POPUP_FADEOUT = 3000L

        private val LOG = Logger.getInstance(EnvValueInlayCollector::class.java)
    }

    /**
     * Chooses what perform does with a resolved value: put it on the clipboard or show it in a
     * popup.
     */
    enum class ActionMode {
        COPY,
        SHOW
    }

    /**
     * namespace starts as an empty string and is filled in collect only on the lazy-fetch path,
     * because fetch puts it into the object metadata it reads.
     */
    data class VariableData(
        val envName: String,
        val refName: String,
        val refKey: String,
        val kind: RefKind,
        var namespace: String,
    )

    enum class RefKind { ConfigMap, Secret }

    /**
     * Outcome of EnvValueFetcher.fetch; runActionForRef maps each case to an action or an error
     * balloon.
     */
    sealed class ValueResult {
        data class Ok(val value: String) : ValueResult()
        object Forbidden : ValueResult()
        object NotFound : ValueResult()
        data class UnknownError(val message: String?) : ValueResult()
    }

    /**
     * Returns true on every path, so collection goes on for the rest of the file even when this
     * element gets no inlay. Expected shape: an env item mapping with name: FOO and valueFrom:
     * configMapKeyRef (or secretKeyRef) holding name and key.
     */
    override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
        val keyValue = element as? YAMLKeyValue ?: return true
        // A "name" key inside configMapKeyRef also passes this test, but its parent mapping has no
        // valueFrom key, so it returns below and only the env item's own name gets the buttons.
        if (keyValue.keyText != "name") {
            return true
        }
        val nameScalar = keyValue.value as? YAMLScalar ?: return true

        // Only env entries whose value comes from a ConfigMap or Secret reference get an inlay
        val envItemMapping = keyValue.parent as? YAMLMapping ?: return true
        val valueFromKeyValue = envItemMapping.getKeyValueByKeyIgnoreSpaces("valueFrom") ?: return true
        val valueFromMapping = valueFromKeyValue.value as? YAMLMapping ?: return true

        // If both ref kinds are present, configMapKeyRef wins here and in the next statement
        // alike, so kind and mapping stay consistent.
        val isConfig = valueFromMapping.getKeyValueByKeyIgnoreSpaces("configMapKeyRef")?.value is YAMLMapping
        val refKindMapping = (valueFromMapping.getKeyValueByKeyIgnoreSpaces("configMapKeyRef")?.value as? YAMLMapping)
            ?: (valueFromMapping.getKeyValueByKeyIgnoreSpaces("secretKeyRef")?.value as? YAMLMapping)
            ?: return true

        val project = editor.project ?: return true
        val provider = KubernetesApiProvider.getInstance(project)
        // May be null; a null model selects the set-context handler below.
        val currentModel = provider.findModel()

        // A missing, non-scalar or blank name or key means no inlay at all.
        val refName = (refKindMapping.getKeyValueByKeyIgnoreSpaces("name")?.value as? YAMLScalar)?.textValue
            ?.takeIf { it.isNotBlank() } ?: return true
        val refKey = (refKindMapping.getKeyValueByKeyIgnoreSpaces("key")?.value as? YAMLScalar)?.textValue
            ?.takeIf { it.isNotBlank() } ?: return true

        // strict = true skips the element itself; the namespace comes from the top-level metadata
        // of the enclosing YAML document.
        val document = PsiTreeUtil.getParentOfType(element, YAMLDocument::class.java, true) ?: return true
        val topLevel = document.getTopLevelMapping()
        val metadata = topLevel?.getKeyValueByKeyIgnoreSpaces("metadata")?.value as? YAMLMapping
        val namespaceFromDoc = (metadata?.getKeyValueByKeyIgnoreSpaces("namespace")?.value as? YAMLScalar)?.textValue

        val envName = nameScalar.textValue
        // The same instance feeds the tooltips and, on the lazy path, the fetch; namespace is set
        // there.
        val varData = VariableData(
            envName = envName,
            refName = refName,
            refKey = refKey,
            kind = if (isConfig) RefKind.ConfigMap else RefKind.Secret,
            namespace = ""
        )

        // Reads only what the model's watchers already hold, with no request; the document's
        // namespace wins unless it is missing or blank, in which case the model's namespace is
        // used.
        val fetched: String? = currentModel?.let { model ->
            val ns = namespaceFromDoc?.takeIf { it.isNotBlank() } ?: model.getNamespace()
            if (isConfig) getConfigMapValue(model, refName, ns, refKey) else getSecretValue(model, refName, ns, refKey)
        }

        // Three cases: no model, a value found now, or a model without the value, where the value
        // is fetched on click.
        val handler = when {
            currentModel == null -> {
                OnClickHandler(
                    show = { e, _ -> showSetContextOption(editor, e) },
                    copy = { e, _ -> showSetContextOption(editor, e) }
                )
            }
            // The value is captured when hints are collected, so clicks show or copy that snapshot
            // until the hints are collected again.
            fetched != null -> {
                OnClickHandler(
                    show = { e, translated -> ActionMode.SHOW.perform(editor, fetched, e, translated) },
                    copy = { e, translated -> ActionMode.COPY.perform(editor, fetched, e, translated) }
                )
            }
            else -> {
                // currentModel is non-null here because the first branch took the null case; the
                // namespace rule matches the one used for fetched.
                val selectedNamespace = namespaceFromDoc?.takeIf { it.isNotBlank() } ?: currentModel.getNamespace()
                // apply mutates varData itself, so data and varData are the same object with the
                // namespace now set.
                val data = varData.apply { this.namespace = selectedNamespace }

                OnClickHandler(
                    show = { e, translated -> runActionForRef(project, editor, data, ActionMode.SHOW, e, translated) },
                    copy = { e, translated -> runActionForRef(project, editor, data, ActionMode.COPY, e, translated) }
                )
            }
        }

        val presentation = createButtonsPresentation(
            editor = editor,
            envData = varData,
            onShowClick = handler.show,
            onCopyClick = handler.copy
        )

        // Gets both the end of the name value and the end of the whole env item, plus a handler
        // that opens the provider's context menu.
        addInlineInlayWithMappingPlacement(
            editor,
            sink,
            nameScalar.textRange.endOffset,
            envItemMapping.textRange.endOffset,
            presentation,
            { e, _ -> showContextMenu(e, editor) }
        )

        return true
    }

    private data class OnClickHandler(
        val show: (MouseEvent, Point) -> Unit,
        val copy: (MouseEvent, Point) -> Unit,
    )

    /**
     * COPY puts the value on the clipboard and confirms with an information balloon; SHOW opens
     * the read-only value popup above the inlay.
     */
    private fun ActionMode.perform(editor: Editor, value: String, e: MouseEvent, translated: Point) {
        when (this) {
            ActionMode.COPY -> {
                CopyPasteManager.getInstance().setContents(StringSelection(value))
                val balloon = HintUtil.createInformationLabel(KubernetesBundle.message("KubernetesEnvValueInlayProvider.copied"))
                showBalloonPopup(editor, e, balloon, MESSAGE_POPUP_FADEOUT.toInt())
            }
            ActionMode.SHOW -> {
                showValuePopup(editor, e, value, translated)
            }
        }
    }

    private object EnvValueFetcher {

        suspend fun fetch(project: Project, ref: VariableData): ValueResult {
            try {
                val provider = KubernetesApiProvider.getInstanceAsync(project)
                // Suspends until the selected-context flow emits a non-null context; the predicate
                // is why the following !! cannot fail.
                val context = provider.selectedContext.first { it != null }
                val model = provider.findModel(context!!) ?: return ValueResult.NotFound

                // Equivalent to "kubectl get <kind> <name> -n <namespace> -o yaml", run by the
                // model's executor.
                val metadata = V1ObjectMeta().name(ref.refName).namespace(ref.namespace)
                // A null read result is treated as NotFound, as is a key absent from the parsed
                // object.
                val stdout = when (ref.kind) {
                    RefKind.ConfigMap -> model.read(V1ConfigMap().metadata(metadata), KubernetesEntity.ConfigMap)
                    RefKind.Secret -> model.read(V1Secret().metadata(metadata), KubernetesEntity.Secrets)
                } ?: return ValueResult.NotFound

                // The read output is parsed back into a client model object, and a wrong type
                // yields a null value and so NotFound.
                val obj = yamlToKubernetesObject(stdout)
                val value = when (ref.kind) {
                    RefKind.ConfigMap -> (obj as? V1ConfigMap)?.data?.get(ref.refKey)
                    RefKind.Secret -> (obj as? V1Secret)?.getMapView()?.get(ref.refKey)
                }
                return if (value != null) ValueResult.Ok(value) else ValueResult.NotFound
            } catch (e: RequestFailedException) {
                val msg = e.message.orEmpty()
                return when {
                    // Matched case-insensitively against the exception message; Forbidden is
                    // checked first, so a message containing both words maps to Forbidden.
                    msg.contains("Forbidden", ignoreCase = true) -> ValueResult.Forbidden
                    msg.contains("NotFound", ignoreCase = true) -> ValueResult.NotFound
                    else -> ValueResult.UnknownError(msg)
                }
            } catch (t: Throwable) {
                return ValueResult.UnknownError(t.message)
            }
        }
    }

    /**
     * Both tooltips are formatted with the env name, ref name and ref key, in that order.
     */
    private fun createButtonsPresentation(
        editor: Editor,
        envData: VariableData,
        onShowClick: (MouseEvent, Point) -> Unit,
        onCopyClick: (MouseEvent, Point) -> Unit
    ): InlayPresentation {
        val tooltipShow = KubernetesBundle.message(
            "KubernetesEnvValueInlayProvider.show.popup",
            envData.envName, envData.refName, envData.refKey
        )
        val tooltipCopy = KubernetesBundle.message(
            "KubernetesEnvValueInlayProvider.copy.popup",
            envData.envName, envData.refName, envData.refKey
        )
        // Note the argument order here: copy comes before show, unlike this function's own
        // parameters.
        return createButtonsPresentationCommon(editor, tooltipCopy, tooltipShow, onCopyClick, onShowClick)
    }

    private fun createButtonsPresentationCommon(
        editor: Editor,
        @NlsContexts.HintText copyTooltip: String,
        @NlsContexts.HintText showTooltip: String,
        onCopyClick: (MouseEvent, Point) -> Unit,
        onShowClick: (MouseEvent, Point) -> Unit
    ): InlayPresentation {
        val copyButton = buildHoverInlayButton(
            editor,
            KubernetesIcons.Copy,
            KubernetesBundle.message("KubernetesEnvValueInlayProvider.copy"),
            copyTooltip,
            onCopyClick
        )
        val showButton = buildHoverInlayButton(
            editor,
            KubernetesIcons.Show,
            KubernetesBundle.message("KubernetesEnvValueInlayProvider.show"),
            showTooltip,
            onShowClick
        )
        // The show button is placed before the copy button.
        return seqWithSpaces(editor, showButton, copyButton)
    }

    private fun showContextMenu(e: MouseEvent, editor: Editor) {
        showStandardInlayPopup(editor, KEY, KubernetesBundle.message("KubernetesEnvValueInlayProvider.provider.name"), e)
    }

    /**
     * Sizes a read-only text area to its content. Example at scale 1: a value 500 px wide plus 8+8
     * px insets gives 516, so the width is 516 and no wrap; at 900 px the total of 916 exceeds
     * 700, so the width is capped at 700 and wrapping turns on.
     */
    private fun showValuePopup(editor: Editor, e: MouseEvent, value: String, translated: Point) {
        val textArea = JTextArea(value).apply {
            isEditable = false
            wrapStyleWord = true
            isOpaque = false
            border = BorderFactory.createEmptyBorder(
                JBUI.scale(6), JBUI.scale(8), JBUI.scale(6), JBUI.scale(8)
            )
            font = editor.colorsScheme.getFont(EditorFontType.PLAIN)
        }

        val maxWidth = JBUI.scale(VALUE_POPUP_MAX_WIDTH)
        val maxHeight = JBUI.scale(VALUE_POPUP_MAX_HEIGHT)
        val fm = textArea.getFontMetrics(textArea.font)
        val ins = textArea.insets
        val singleLineW = fm.stringWidth(value) + ins.left + ins.right
        val prefW = singleLineW.coerceAtMost(maxWidth)
        textArea.lineWrap = (singleLineW > maxWidth)

        // Fixing the width first lets a wrapping JTextArea report the preferred height for that
        // width, which the scroll pane's height reads next.
        textArea.setSize(Dimension(prefW, maxHeight))

        val scroll = JBScrollPane(
            textArea,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        ).apply {
            border = BorderFactory.createEmptyBorder()
            setViewportBorder(null)
            // The height is capped at the max height; taller text scrolls vertically, and
            // horizontal scrolling is disabled because long lines wrap instead.
            preferredSize = Dimension(
                prefW,
                textArea.preferredSize.height.coerceAtMost(maxHeight)
            )
        }

        val content: JComponent = scroll
        // The popup takes no focus, and click-outside cancelling is turned off because the AWT
        // listener below handles outside presses itself.
        val popup = JBPopupFactory.getInstance()
            .createComponentPopupBuilder(content, null)
            .setRequestFocus(false)
            .setFocusable(false)
            .setCancelOnClickOutside(false)
            .setCancelOnOtherWindowOpen(true)
            .setCancelOnWindowDeactivation(true)
            .setCancelKeyEnabled(true)
            .createPopup()

        // Place the popup right above the clicked inlay
        val clickScreen: Point = e.locationOnScreen ?: editor.contentComponent.locationOnScreen
        val prefH = content.preferredSize.height
        val margin = JBUI.scale(4)
        // Example: a click at screen (500,300) with translated (10,5), a 100 px tall content and a
        // 4 px margin puts the popup's top-left at (490,191).
        val above = Point(
            clickScreen.x - translated.x,
            clickScreen.y - translated.y - prefH - margin
        )
        popup.showInScreenCoordinates(editor.contentComponent, above)

        // Close the popup on any mouse press outside of it
        val toolkit = Toolkit.getDefaultToolkit()
        // Any mouse press whose component is neither the popup content nor inside it cancels the
        // popup; presses after disposal are ignored.
        val awtListener = AWTEventListener { evt ->
            val me = evt as? MouseEvent ?: return@AWTEventListener
            if (me.id != MouseEvent.MOUSE_PRESSED) return@AWTEventListener
            if (popup.isDisposed) return@AWTEventListener
            val src = me.component ?: return@AWTEventListener
            val inside = SwingUtilities.isDescendingFrom(src, popup.content) || src == popup.content
            if (!inside) popup.cancel()
        }
        // This listener is application-wide, so it must be removed; onClosed below does that on
        // every close path.
        toolkit.addAWTEventListener(awtListener, AWTEvent.MOUSE_EVENT_MASK)

        // Single-shot timer that closes the popup after VALUE_POPUP_FADEOUT ms if nothing closed
        // it first.
        val timer = Timer(VALUE_POPUP_FADEOUT) { if (!popup.isDisposed) popup.cancel() }.apply { isRepeats = false }
        // Whichever way the popup closes (timer, outside press, Escape, window change), the timer
        // and global listener are released here.
        popup.addListener(object : JBPopupListener {
            override fun onClosed(event: LightweightWindowEvent) {
                timer.stop()
                toolkit.removeAWTEventListener(awtListener)
            }
        })
        timer.start()
    }

    /**
     * Searches the watcher's current snapshot, with no request; the first ConfigMap with a
     * matching name wins, and one whose metadata has no namespace matches any namespace. A null
     * result sends collect to the click-time fetch path.
     */
    private fun getConfigMapValue(
        model: KubernetesApiModel,
        name: String,
        namespace: String,
        key: String
    ): String? {
        val watcher = model.getResource(KubernetesEntity.ConfigMap)
        val cm = watcher.values.value.firstOrNull {
            val md = it.metadata
            md?.name == name && (md?.namespace ?: namespace) == namespace
        } ?: return null
        return cm.data?.get(key)
    }

    /**
     * Same lookup as getConfigMapValue but over Secrets; the key is read from getMapView() rather
     * than raw data.
     */
    private fun getSecretValue(
        model: KubernetesApiModel,
        name: String,
        namespace: String,
        key: String
    ): String? {
        val watcher = model.getResource(KubernetesEntity.Secrets)
        val secret = watcher.values.value.firstOrNull { sec ->
            val md = sec.metadata
            md?.name == name && (md?.namespace ?: namespace) == namespace
        } ?: return null
        return secret.getMapView()[key]
    }

    private fun createAndShowPopup(
        editor: Editor,
        project: Project,
        actionGroup: DefaultActionGroup,
        e: MouseEvent
    ) {
        // Provides the editor and project to the actions the popup runs, since the popup is not
        // opened from a normal action event.
        val dataContext = SimpleDataContext.builder()
            .add(CommonDataKeys.EDITOR, editor)
            .add(CommonDataKeys.PROJECT, project)
            .build()

        val popup = JBPopupFactory.getInstance().createActionGroupPopup(
            null,
            actionGroup,
            dataContext,
            JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
            false
        )

        popup.showInScreenCoordinates(editor.contentComponent, e.locationOnScreen)
    }

    /**
     * Offers SetCurrentContext when any context already exists, otherwise AddContexts, as a
     * one-item popup at the click point.
     */
    private fun showSetContextOption(editor: Editor, e: MouseEvent) {
        val project = editor.project ?: return
        val actionManager = ActionManager.getInstance()
        val apiProvider = KubernetesApiProvider.getInstance(project)
        val actionToRun =
            if (apiProvider.getExistingContexts().isNotEmpty())
                actionManager.getAction("Kubernetes.SetCurrentContext")
            else
                actionManager.getAction("Kubernetes.AddContexts")

        createAndShowPopup(editor, project, DefaultActionGroup(actionToRun), e)
    }

    /**
     * Each click starts a new fetch in scope; results are applied on the EDT because they open
     * popups and balloons.
     */
    private fun runActionForRef(
        project: Project,
        editor: Editor,
        ref: VariableData,
        mode: ActionMode,
        e: MouseEvent,
        translated: Point
    ) {
        scope.launch {
            val result = EnvValueFetcher.fetch(project, ref)
            withContext(Dispatchers.EDT) {
                when (result) {
                    is ValueResult.Ok -> mode.perform(editor, result.value, e, translated)
                    ValueResult.Forbidden -> showBalloonPopup(
                        editor, e,
                        HintUtil.createErrorLabel(KubernetesBundle.message("KubernetesEnvValueInlayProvider.forbidden")),
                        MESSAGE_POPUP_FADEOUT.toInt()
                    )
                    ValueResult.NotFound -> showBalloonPopup(
                        editor, e,
                        HintUtil.createErrorLabel(KubernetesBundle.message("KubernetesEnvValueInlayProvider.not.found")),
                        MESSAGE_POPUP_FADEOUT.toInt()
                    )
                    is ValueResult.UnknownError -> {
                        // Only unexpected errors are logged; the balloon shows the raw message, or
                        // an empty label when it is null.
                        LOG.warn("Failed to fetch value of ${ref.envName}: ${result.message}")
                        showBalloonPopup(
                            editor, e,
                            HintUtil.createErrorLabel(result.message.orEmpty()),
                            MESSAGE_POPUP_FADEOUT.toInt()
                        )
                    }
                }
            }
        }
    }

}
