/*
 * Shows live cluster status as inline hints next to the `metadata.name` value of Pod, Job and
 * Deployment YAML documents and next to `replicas` in a DeploymentSpec. `collect` first waits for
 * an asynchronously parsed Kubernetes object cached per YAML document. It then starts, or reuses,
 * an async status or pod-count computation keyed by API model and resource identity. When a
 * computation finishes, the daemon is restarted on the file, so a later `collect` pass finds the
 * completed result and renders pills built from the presentation helpers. `clearCaches` demotes
 * cached results to "old" so they keep being shown while fresh ones compute, and clicks launch
 * service-view or log actions on the coroutine scope owned by `KubernetesInlayHintsService`.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.InlayHintsUtils
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.InsetPresentation
import com.intellij.codeInsight.hints.presentation.MenuOnClickPresentation
import com.intellij.codeInsight.hints.presentation.MouseButton
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.RoundWithBackgroundPresentation
import com.intellij.codeInsight.hints.presentation.ScaleAwarePresentationFactory
import com.intellij.codeInsight.hints.presentation.TextInlayPresentation
import com.intellij.codeInsight.hints.presentation.WithAttributesPresentation
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.get
import com.intellij.kubernetes.getK8sMetaType
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getValueK8sMetaTypeProxy
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.detectPodState
import com.intellij.kubernetes.view.nodes.workloads.KubernetesPodServiceViewContributorDescriptor
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTreeUtil
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Pod
import java.awt.Cursor
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

internal class PodStatusesInlayCollector(private val project: Project) : InlayHintsCollector {

    /**
     * Per Pod/Job identity, the current and previous status computations; a completed null result
     * means no matching resource was found or the kind is unsupported, and yields no inlay.
     */
    private val statusCache = ConcurrentHashMap<StatusKey, EvaluationState<KubeStatus?>>()
    /**
     * Per Deployment identity and selector, the pod-count computations, with the same new/old
     * handling as statusCache.
     */
    private val deploymentCache = ConcurrentHashMap<DeploymentKey, EvaluationState<DeploymentStatus>>()

    /**
     * Pairs the computation that should be shown once ready (`new`) with the last one handed out
     * before it (`old`), so a previous result stays visible while a recomputation runs.
     */
    private data class EvaluationState<out T>(
        val new: Deferred<T>?,
        private val old: Deferred<T>?,
    ) {
        init {
            // A state with neither deferred would have nothing to return from
            // getClosestToCompletion.
            require(new != null || old != null) { "At least one of 'new' or 'old' must be non-null" }
        }
        // Prefers a finished `new`, otherwise falls back to `old`, and only returns an unfinished
        // `new` when there is no `old`. Example: right after clearCaches, `new` is null and a
        // completed `old` is returned; after the next lookup starts a recomputation, `old` is
        // still returned until the new deferred completes. `old` may itself be unfinished if it
        // was taken from a state whose `new` had not completed.
        fun getClosestToCompletion(): Deferred<T> =
            when {
                new?.isCompleted == true -> new
                else -> old ?: new ?: error("both new and old are null")
            }
    }

    /**
     * Read from the project service on each access, so every async computation and click action is
     * tied to that service's scope.
     */
    private val coroutineScope: CoroutineScope
        get() = project.service<KubernetesInlayHintsService>().coroutineScope

    /**
     * Filled by computeDeploymentCounts; errorBreakdown maps a pod status label to how many
     * matching pods have that label.
     */
    data class DeploymentStatus(
        var running: Int,
        var pending: Int,
        var terminating: Int,
        var error: Int,
        val errorBreakdown: MutableMap<String, Int>,
    )

    /**
     * Keeps every key but sets `new` to null, so the next lookup for that key starts a fresh
     * computation while callers keep receiving the previous deferred. No daemon restart happens
     * here; recomputation only starts when collect runs again for the key.
     */
    fun clearCaches() {
        statusCache.replaceAll({ _, v -> EvaluationState(null, v.getClosestToCompletion()) })
        deploymentCache.replaceAll({ _, v -> EvaluationState(null, v.getClosestToCompletion()) })
    }

    /**
     * Data-class equality decides cache hits, so the same name in another namespace, kind or API
     * model gets its own entry.
     */
    private data class StatusKey(
        val model: KubernetesApiModelInterface,
        val kind: String,
        val name: String,
        val namespace: String
    )

    /**
     * The selector is part of the key, so editing matchLabels starts a new computation instead of
     * reusing counts for the old selector.
     */
    private data class DeploymentKey(
        val model: KubernetesApiModelInterface,
        val name: String?,
        val namespace: String?,
        val selector: Map<String, String>,
    )

    /**
     * Returns the deferred the caller should poll; it may belong to a previous computation while a
     * newer one for the same key is still running.
     */
    private fun getOrStartStatusDeferred(
        file: PsiFile,
        apiModel: KubernetesApiModelInterface,
        kind: String,
        name: String,
        namespace: String,
    ): Deferred<KubeStatus?> {
        /**
         * Only the name and namespace are used, so edits to other fields do not start a new
         * computation for this key.
         */
        val key = StatusKey(apiModel, kind, name, namespace)
        /**
         * `compute` runs atomically per key, so concurrent highlighting passes start at most one
         * computation for a key while its `new` is empty.
         */
        val state = statusCache.compute(key) { _, prev ->
            if (prev?.new != null)
                // A running or finished 'new' is reused. This means a result stays cached until clearCaches
                // demotes it to 'old'.
                prev
            else {
                // The debug check avoids building the message string when debug logging is off.
                if (logger<KubernetesPodStatusesInlayProvider>().isDebugEnabled) {
                    logger<KubernetesPodStatusesInlayProvider>().debug("Computing status for ${key.kind} ${key.name} in ${key.namespace}")
                }
                // Any kind other than "Pod" or "Job" completes with null, which
                // buildPodOrJobPresentation turns into no inlay.
                coroutineScope.async {
                    when (kind) {
                        "Pod" -> computePodStatus(apiModel, key.name, key.namespace)
                        "Job" -> computeJobStatus(apiModel, key.name, key.namespace)
                        else -> null
                    }
                }.also { deferred ->
                    deferred.invokeOnCompletion {
                        // The restart runs on the EDT once the computation ends, whether it
                        // completed or was cancelled, so highlighting runs again and collect can
                        // render the finished result.
                        coroutineScope.launch(Dispatchers.EDT) { DaemonCodeAnalyzer.getInstance(file.project).restart(file) }
                    }
                }.let { EvaluationState(it, prev?.getClosestToCompletion()) }
            }
        }
        /**
         * Both branches of the compute lambda return a non-null state, so the map always holds one
         * for the key here.
         */
        return state!!.getClosestToCompletion()
    }

    private fun getOrStartDeploymentCountsDeferred(
        file: PsiFile,
        apiModel: KubernetesApiModelInterface,
        deployment: V1Deployment,
    ): Deferred<DeploymentStatus> {
        // A missing selector becomes an empty map; such deployments are rejected before this
        // method is reached and also get zero counts.
        val selector = deployment.spec?.selector?.matchLabels ?: emptyMap()
        // Name and namespace come from the YAML object and may be null; they are compared as they
        // are, with no namespace fallback.
        val key = DeploymentKey(apiModel, deployment.metadata?.name, deployment.metadata?.namespace, selector)
        // Mirrors getOrStartStatusDeferred: one computation per key, reused while running or once
        // complete, with a daemon restart when it finishes.
        val state = deploymentCache.compute(key) { _, prev ->
            if (prev?.new != null)
                // The `deployment` captured by a running or finished computation is reused, so
                // changes outside name, namespace and selector are not reflected until
                // clearCaches.
                prev
            else
                coroutineScope.async {
                    // Counts are computed against the deployment object from the first request for
                    // this key.
                    computeDeploymentCounts(apiModel, deployment)
                }.also { deferred ->
                    deferred.invokeOnCompletion {
                        // The same completion-triggered restart as for Pod and Job statuses.
                        coroutineScope.launch(Dispatchers.EDT) { DaemonCodeAnalyzer.getInstance(file.project).restart(file) }
                    }
                }.let { EvaluationState(it, prev?.getClosestToCompletion()) }
        }
        return state!!.getClosestToCompletion()
    }

    /**
     * Caches one Deferred per YAML document through CachedValuesManager; the cached value is
     * dropped when the document changes, and the next call starts a new fetch.
     */
    private fun getCachedKubernetesObject(
        document: YAMLDocument,
        project: Project,
        coroutineScope: CoroutineScope
    ): Deferred<KubernetesObject?> {
        val cached = CachedValuesManager.getManager(project)
            .getCachedValue(document) {
                // The fetch runs asynchronously, so the cache stores the Deferred rather than the
                // object, and callers must check isCompleted before reading it.
                val value = coroutineScope.async {
                    fetchKubernetesObject(coroutineScope, document, project)
                }
                // The document is the only dependency, so any edit within it invalidates the
                // cached value.
                CachedValueProvider.Result.create(value, document)
            }
        return cached
    }

    /**
     * Returns true on every path so the platform keeps visiting the remaining elements; an
     * unsuitable element just contributes nothing.
     */
    override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
        // Only key-value pairs with a scalar value can carry an inlay, because it is placed at the
        // end of that scalar.
        val project = editor.project ?: return true
        val yamlKeyValue = element as? YAMLKeyValue ?: return true
        val value = yamlKeyValue.value as? YAMLScalar ?: return true

        // Cheap schema checks come first, so documents and elements that cannot show a hint never
        // trigger a cluster lookup.
        val isSupportedMetatype = isSupportedMetatype(yamlKeyValue)
        if (!isSupportedMetatype) return true
        val typeName = yamlKeyValue.getK8sMetaType()?.typeName
        val fieldName = yamlKeyValue.getValueK8sMetaTypeProxy()?.field?.name
        // Both flags repeat the type and field test from isSupportedMetatype to choose which
        // presentation to build below.
        val isMetadataName = typeName == "io.k8s.apimachinery.pkg.apis.meta.v1.ObjectMeta" && fieldName == "name"
        val isDeploymentReplicas = typeName == "io.k8s.api.apps.v1.DeploymentSpec" && fieldName == "replicas"

        // strict=true searches only ancestors, for the YAML document that contains this key.
        val document = PsiTreeUtil.getParentOfType(yamlKeyValue, YAMLDocument::class.java, true) ?: return true
        val cacheData = getCachedKubernetesObject(document, project, coroutineScope)
        // While the object is still being fetched, nothing is shown for this pass; the hint can
        // appear on a later pass once the cached deferred has completed.
        if (!cacheData.isCompleted)
        {
            if (logger<KubernetesPodStatusesInlayProvider>().isDebugEnabled) {
                logger<KubernetesPodStatusesInlayProvider>().debug("Not providing inlay, because waiting for kubernetes object for ${document.textOffset}")
            }
            return true
        }
        // A completed null means no Kubernetes object could be derived from this document.
        val kubernetesObject = cacheData.getCompleted() ?: return true

        val kind = kubernetesObject.kind ?: return true

        if (logger<KubernetesPodStatusesInlayProvider>().isDebugEnabled) {
            logger<KubernetesPodStatusesInlayProvider>().debug("Computing presentation for $kind inlay at ${document.textOffset}")
        }

        // metadata.name of a Deployment also reaches buildPodOrJobPresentation, but its status
        // computation completes with null, so it gets no inlay; replicas only produces a hint when
        // the object really is a V1Deployment.
        val presentation = when {
            isMetadataName -> buildPodOrJobPresentation(editor, yamlKeyValue.containingFile, kind, kubernetesObject)
            isDeploymentReplicas && kind == "Deployment" -> {
                val deployment = kubernetesObject as? V1Deployment ?: return true
                buildDeploymentPresentation(editor, yamlKeyValue.containingFile, deployment)
            }
            else -> return true
        } ?: return true

        if (logger<KubernetesPodStatusesInlayProvider>().isDebugEnabled) {
            logger<KubernetesPodStatusesInlayProvider>().debug("Adding presentation for $kind inlay at ${document.textOffset}")
        }

        // The inlay is anchored at the end offset of the scalar value.
        sink.addInlineElement(value.textRange.endOffset, true, presentation, true)
        return true
    }

    /**
     * Uses the first API model flagged as the current cluster; with none selected, no inlays are
     * produced.
     */
    private fun currentApiModel(project: Project): KubernetesApiModelInterface? {
        val provider = KubernetesApiProvider.getInstance(project)
        return provider.apiModels.find { it.isSelectedAsCurrentCluster }
    }

    /**
     * A missing name gives null (no inlay); a missing namespace falls back to the model's
     * namespace.
     */
    private fun resourceNameAndNamespace(obj: KubernetesObject, apiModel: KubernetesApiModelInterface): Pair<String, String>? {
        val name = obj.metadata?.name ?: return null
        val namespace = obj.metadata?.namespace ?: apiModel.namespace
        return name to namespace
    }

    /**
     * Every selector pair must be present with an equal value. Example: selector {app=web} matches
     * labels {app=web, tier=fe} but not {app=api}. An empty selector matches any labels, which is
     * why callers reject empty selectors first.
     */
    private fun labelsMatch(labels: Map<String, String>, selector: Map<String, String>): Boolean =
        selector.all { (k, v) -> labels[k] == v }

    /**
     * Items without a namespace are compared as "default".
     */
    private fun <T : KubernetesObject> findByNameAndNamespace(items: List<T>, name: String, namespace: String): T? =
        items.firstOrNull { it.metadata?.name == name && (it.metadata?.namespace ?: "default") == namespace }

    /**
     * A deletion timestamp marks the object as being deleted, even if its phase still reads as
     * running.
     */
    private fun isTerminating(obj: KubernetesObject): Boolean =
        obj.metadata?.deletionTimestamp != null

    /**
     * A pod counts as having issues if its detected phase is FAILED or its detected status is
     * anything other than OK; both are compared by enum name.
     */
    private fun podHasIssues(pod: V1Pod): Boolean {
        val state = detectPodState(pod)
        return state.podPhase.name == "FAILED" || state.podStatus.name != "OK"
    }

    /**
     * The checks run in order: not found gives null, then TERMINATING wins over everything, then
     * any issue gives ERROR, and only then is the raw phase mapped. Example: a pod that is being
     * deleted and has failed shows TERMINATING.
     */
    private suspend fun computePodStatus(apiModel: KubernetesApiModelInterface, name: String, namespace: String): KubeStatus? {
        val podWatcher = apiModel.getResource(KubernetesEntity.Pod)
        val pods = podWatcher.getValueOrEmptyList()
        val matchedPod = findByNameAndNamespace(pods, name, namespace) ?: return null
        if (isTerminating(matchedPod)) return KubeStatus.TERMINATING
        return if (podHasIssues(matchedPod)) KubeStatus.ERROR else KubeStatus.fromPodPhase(matchedPod.status?.phase)
    }

    /**
     * Job conditions take priority over counters, and Failed is checked before Complete; a
     * condition only counts when its status equals "true", ignoring case.
     */
    private suspend fun computeJobStatus(apiModel: KubernetesApiModelInterface, name: String, namespace: String): KubeStatus? {
        val jobWatcher = apiModel.getResource(KubernetesEntity.Job)
        val jobs = jobWatcher.getValueOrEmptyList()
        val matchedJob = findByNameAndNamespace(jobs, name, namespace) ?: return null
        if (isTerminating(matchedJob)) return KubeStatus.TERMINATING
        val conditions = matchedJob.status?.conditions ?: emptyList()
        val failedCond = conditions.any { it.type == "Failed" && it.status.equals("true", ignoreCase = true) }
        val completeCond = conditions.any { it.type == "Complete" && it.status.equals("true", ignoreCase = true) }
        return when {
            failedCond -> KubeStatus.FAILED
            completeCond -> KubeStatus.SUCCEEDED
            else -> {
                // Without a decisive condition, the counters are used with the same priority
                // order. Example: failed=1, succeeded=3, active=0 gives FAILED, and failed=0,
                // succeeded=0, active=2 gives RUNNING.
                val failed = matchedJob.status?.failed ?: 0
                val succeeded = matchedJob.status?.succeeded ?: 0
                val active = matchedJob.status?.active ?: 0
                when {
                    failed > 0 -> KubeStatus.FAILED
                    succeeded > 0 -> KubeStatus.SUCCEEDED
                    active > 0 -> KubeStatus.RUNNING
                    else -> KubeStatus.PENDING
                }
            }
        }
    }

    /**
     * Walks every pod from the model's pod watcher and counts only pods in the deployment's
     * namespace whose labels match its selector.
     */
    private suspend fun computeDeploymentCounts(apiModel: KubernetesApiModelInterface, deployment: V1Deployment): DeploymentStatus {
        val startedAt = System.currentTimeMillis()
        val selector = deployment.spec?.selector?.matchLabels ?: emptyMap()
        // An empty selector would match every pod in the namespace, so zero counts are returned
        // instead.
        if (selector.isEmpty()) return DeploymentStatus(0, 0, 0, 0, mutableMapOf())
        val namespace = deployment.metadata?.namespace ?: apiModel.namespace
        val podWatcher = apiModel.getResource(KubernetesEntity.Pod)
        var status = DeploymentStatus(0, 0, 0, 0, mutableMapOf())
        for (pod in podWatcher.getValueOrEmptyList()) {
            // A pod without a namespace is treated as "default", while the deployment falls back
            // to the model's namespace.
            val ns = pod.metadata?.namespace ?: "default"
            if (ns != namespace) continue
            val podLabels = pod.metadata?.labels ?: emptyMap()
            if (!labelsMatch(podLabels, selector)) continue
            // Terminating pods are counted once and excluded from all other categories.
            if (pod.metadata?.deletionTimestamp != null) { status.terminating++; continue }
            val state = detectPodState(pod)
            // Problem pods go to `error` and also to the breakdown under their status label.
            if (state.podPhase.name == "FAILED" || state.podStatus.name != "OK") {
                status.error++
                status.errorBreakdown[state.podStatus.label] = status.errorBreakdown[state.podStatus.label]?.plus(1) ?: 1
                continue
            }
            // Pods in phases other than these three (for example "Succeeded") are not counted, so
            // the categories can add up to fewer than the matching pods. A "Failed" phase counted
            // here increments `error` without a breakdown entry.
            when (pod.status?.phase) {
                "Running" -> status.running++
                "Pending" -> status.pending++
                "Failed" -> status.error++
            }
        }
        // Logs the counts together with the elapsed wall-clock time of the scan.
        if (logger<KubernetesPodStatusesInlayProvider>().isDebugEnabled) {
            logger<KubernetesPodStatusesInlayProvider>().debug("Deployment ${deployment.metadata?.name} has ${status.running} running, ${status.pending} pending, ${status.terminating} terminating, ${status.error} errors (computed in ${System.currentTimeMillis() - startedAt}ms)")
        }
        return status
    }

    /**
     * Applies the given text attributes as the default style for the whole inlay.
     */
    private fun asK8sInlay(
        editor: Editor,
        base: InlayPresentation,
        attributesKey: TextAttributesKey
    ): InlayPresentation {
        return WithAttributesPresentation(
            base,
            attributesKey,
            editor,
            WithAttributesPresentation.AttributesFlags().withIsDefault(true)
        )
    }

    /**
     * A per-call bundle of the editor's presentation factories; ScaleAwarePresentationFactory
     * wraps the plain factory.
     */
    private data class Ui(val editor: Editor) {
        val factory = PresentationFactory(editor)
        val scale = ScaleAwarePresentationFactory(editor, factory)

        /**
         * Joins the parts left to right. `reduce` needs at least one part, and every caller here
         * passes two or more.
         */
        fun seq(vararg parts: InlayPresentation): InlayPresentation =
            parts.reduce { a, b -> scale.seq(a, b) }

        /**
         * Without a project, the presentation is returned without the default inlay-hints context
         * menu.
         */
        fun withDefaultContextMenu(p: InlayPresentation): InlayPresentation {
            val myProject = editor.project ?: return p
            // A provider instance is created only to supply its display name to the popup actions.
            val actions = InlayHintsUtils.getDefaultInlayHintsProviderPopupActions(KEY, { KubernetesPodStatusesInlayProvider().name })
            return MenuOnClickPresentation(p, myProject) { actions }
        }
    }

    /**
     * Builds a hyperlink-styled text button that runs `onClick` on a left click and shows a hand
     * cursor on hover.
     */
    private fun buildLogsButtonPresentation(editor: Editor, text: String, onClick: () -> Unit): InlayPresentation {
        val ui = Ui(editor)
        val base = InsetPresentation(
            TextInlayPresentation(InlayHintsUtils.getTextMetricStorage(editor), true, text),
            left = 0, right = 0, top = 1, down = 1
        )
        val centered = ui.scale.lineCentered(base)
        // The 6-pixel left inset separates the button from the pill in front of it.
        val withSpacing = ui.scale.inset(centered, left = 6, right = 0, top = 0, down = 0)
        val asLink = WithAttributesPresentation(
            withSpacing, EditorColors.REFERENCE_HYPERLINK_COLOR, editor,
            WithAttributesPresentation.AttributesFlags().withSkipEffects(true)
        )
        val clickable = ui.factory.onClick(asLink, MouseButton.Left) { _, _ -> onClick() }
        return ui.withDefaultContextMenu(ui.factory.withCursorOnHover(clickable, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)))
    }

    /**
     * Layering order, innermost first: horizontal padding, rounded background, vertical centering
     * on the line, colour attributes, then an optional tooltip and click handler, then the context
     * menu.
     */
    private fun buildPillFromContent(
        editor: Editor,
        content: InlayPresentation,
        attributesKey: TextAttributesKey,
        onClick: (() -> Unit)? = null,
        tooltip: String? = null,
    ): InlayPresentation {
        val ui = Ui(editor)
        val background = ui.scale.inset(content, left = 7, right = 7, top = 0, down = 0)
        // The rounded background wraps the padded content, so the 7-pixel insets become the pill's
        // visible side margins.
        val rounded = RoundWithBackgroundPresentation(background, arcWidth = 8, arcHeight = 8)
        val centered = ui.scale.lineCentered(rounded)
        val colored = asK8sInlay(editor, centered, attributesKey)
        val withTooltip = if (tooltip != null) ui.factory.withTooltip(tooltip, colored) else colored
        // Without `onClick`, the pill has no click or hover behaviour beyond its tooltip.
        val withClick = if (onClick != null) ui.factory.referenceOnHover(withTooltip) { _, _ -> onClick() } else withTooltip
        return ui.withDefaultContextMenu(withClick)
    }

    /**
     * Text pill: the text gets 1 pixel of vertical padding plus 2 more from the scale-aware inset,
     * 3 pixels above and below in total.
     */
    private fun buildStatusPill(
        editor: Editor,
        text: String,
        attributesKey: TextAttributesKey,
        onClick: (() -> Unit)? = null,
        tooltip: String? = null,
    ): InlayPresentation {
        val ui = Ui(editor)
        val innerText = InsetPresentation(
            TextInlayPresentation(InlayHintsUtils.getTextMetricStorage(editor), true, text),
            left = 0, right = 0, top = 1, down = 1
        )
        // The outer vertical inset goes through the scale-aware factory, so it follows the
        // editor's scaling.
        val content = ui.scale.inset(innerText, left = 0, right = 0, top = 2, down = 2)
        return buildPillFromContent(editor, content, attributesKey, onClick, tooltip)
    }

    /**
     * Icon-and-count pill used for deployment pod counts; both parts get 2 pixels of vertical
     * inset so they line up in height.
     */
    private fun buildIconNumberPill(
        editor: Editor,
        icon: Icon,
        number: Int,
        attributesKey: TextAttributesKey,
        onClick: (() -> Unit)? = null,
        tooltip: String? = null,
    ): InlayPresentation {
        val ui = Ui(editor)
        val iconPart = ui.scale.inset(ui.factory.icon(icon), left = 0, right = 0, top = 2, down = 2)
        // The number is padded like the text pill and gets a 3-pixel gap from the icon before it.
        val textPart = ui.scale.lineCentered(
            ui.scale.inset(
                InsetPresentation(
                    TextInlayPresentation(InlayHintsUtils.getTextMetricStorage(editor), true, number.toString()),
                    left = 0, right = 0, top = 1, down = 1
                ),
                left = 3, right = 0, top = 2, down = 2
            )
        )
        val content = ui.seq(iconPart, textPart)
        return buildPillFromContent(editor, content, attributesKey, onClick, tooltip)
    }

    /**
     * Returns null until the status computation has finished; its completion restarts the daemon,
     * and a later call then builds the pill.
     */
    private fun buildPodOrJobPresentation(editor: Editor, file: PsiFile, kind: String, obj: KubernetesObject): InlayPresentation? {
        val apiModel = currentApiModel(file.project) ?: return null
        val (name, namespace) = resourceNameAndNamespace(obj, apiModel) ?: return null
        val statusDeferred = getOrStartStatusDeferred(file, apiModel, kind, name, namespace)
        // An unfinished computation means no inlay for this pass, instead of a placeholder.
        if (!statusDeferred.isCompleted) return null
        val status = statusDeferred.getCompleted() ?: return null
        val textStatus = status.presentationText()
        // Both FAILED and ERROR use the "failed" message in the tooltip; other statuses reuse
        // their own text, lowercased.
        val tooltipStatus = if (status.isIssue) KubernetesBundle.message("KubernetesResourceStatusInlayProvider.failed").lowercase() else textStatus.lowercase()
        // Example: kind "Job" with a RUNNING status gives "The job is " followed by the lowercased
        // running text.
        val tooltip = "The ${kind.lowercase()} is $tooltipStatus"
        val attributesKey = status.toAttributesKey()
        // A Pod pill opens the pods view focused on that pod, and a Job pill on a pod carrying the
        // Job's job-name label; other kinds get no click action.
        val openPodsList = when (kind) {
            "Pod" -> {{ openPodsServiceView(file.project, apiModel) { (it.resource as V1Pod).let { pod ->
                pod.metadata?.name == name && (pod.metadata?.namespace ?: "default") == namespace }
            }}}
            "Job" -> {{ openPodsServiceView(file.project, apiModel) { (it.resource as V1Pod).let { pod ->
                val ns = pod.metadata?.namespace ?: "default"
                ns == namespace && pod.metadata?.labels?.get("job-name") == name } // label specific to Job
            }}}
            else -> null
        }
        val statusPill = buildStatusPill(editor, textStatus, attributesKey, openPodsList, tooltip)
        // Only issue statuses (FAILED, ERROR) get the extra logs button.
        if (!status.isIssue) return statusPill
        val logsText = KubernetesBundle.message("KubernetesResourceStatusInlayProvider.open.logs")
        // For kinds other than Pod and Job, the plain pill is returned without a button.
        val logsAction: () -> Unit = when (kind) {
            "Pod" -> ({ openPodLogs(apiModel, name, namespace)})
            "Job" -> ({ openJobPodsLogs(apiModel, name, namespace) })
            else -> return statusPill
        }
        val logsBtn = buildLogsButtonPresentation(editor, logsText, logsAction)
        // The status pill and the logs button are shown side by side as one inlay.
        return Ui(editor).seq(statusPill, logsBtn)
    }

    /**
     * Builds one pill for each non-zero pod category of the deployment, plus a logs button when
     * there are errors.
     */
    private fun buildDeploymentPresentation(editor: Editor, file: PsiFile, deployment: V1Deployment): InlayPresentation? {
        val apiModel = currentApiModel(file.project) ?: return null
        val selector = deployment.spec?.selector?.matchLabels ?: emptyMap()
        // Matches the empty-selector guard in computeDeploymentCounts, so deployments without
        // matchLabels show nothing.
        if (selector.isEmpty()) return null
        val statsDeferred = getOrStartDeploymentCountsDeferred(file, apiModel, deployment)
        if (!statsDeferred.isCompleted) return null
        val stats = statsDeferred.getCompleted()
        val running = stats.running
        val pending = stats.pending
        val terminating = stats.terminating
        val error = stats.error

        if (logger<KubernetesPodStatusesInlayProvider>().isDebugEnabled) {
            logger<KubernetesPodStatusesInlayProvider>().debug("rendering Deployment ${deployment.metadata?.name} with $running running, $pending pending, $terminating terminating, $error errors")
        }

        val runningText = KubeStatus.RUNNING.presentationText().lowercase()
        val pendingText = KubeStatus.PENDING.presentationText().lowercase()
        val terminatingText = KubeStatus.TERMINATING.presentationText().lowercase()
        val failedText = KubeStatus.FAILED.presentationText().lowercase()

        // Counts how many categories have at least one pod. Example: running=3 only gives 1, so
        // the tooltip says "All pods are …"; running=3 and pending=1 give 2, so the tooltips show
        // "3 pods are …" and "1 pods are …".
        val statusCount = listOf(running, pending, terminating, error).count { it > 0 }
        val isSingleStatusType = statusCount == 1

        fun countTooltip(number: Int, singleStatusType: Boolean, statusText: String): String {
            return if (singleStatusType) "All pods are $statusText" else "$number pods are $statusText"
        }

        // The deployment pills open the pods view without a filter.
        val openPodsList: (() -> Unit) = {
            openPodsServiceView(file.project, apiModel)
        }

        val parts = mutableListOf<InlayPresentation>()
        // Each category gets its own icon and colour key, and categories with zero pods are
        // omitted.
        if (running > 0) parts.add(
            buildIconNumberPill(
                editor,
                icon = KubernetesIcons.Succeeded,
                number = running,
                attributesKey = KubeStatus.RUNNING.toAttributesKey(),
                onClick = openPodsList,
                tooltip = countTooltip(running, isSingleStatusType, runningText)
            )
        )
        if (pending > 0) parts.add(
            buildIconNumberPill(
                editor,
                icon = KubernetesIcons.ToolWindowTimer,
                number = pending,
                attributesKey = KubeStatus.PENDING.toAttributesKey(),
                onClick = openPodsList,
                tooltip = countTooltip(pending, isSingleStatusType, pendingText)
            )
        )
        if (terminating > 0) parts.add(
            buildIconNumberPill(
                editor,
                icon = KubernetesIcons.Close,
                number = terminating,
                attributesKey = KubeStatus.TERMINATING.toAttributesKey(),
                onClick = openPodsList,
                tooltip = countTooltip(terminating, isSingleStatusType, terminatingText)
            )
        )
        if (error > 0) {
            // With a breakdown, the tooltip lists one line per reason, sorted by count descending
            // and then by reason. Example: {A=1, B=3, C=3} gives "3 B", "3 C", "1 A". Errors
            // counted only from the "Failed" phase do not appear in the breakdown.
            val tooltip = if (stats.errorBreakdown.isEmpty()) countTooltip(error, isSingleStatusType, failedText) else
                stats.errorBreakdown.entries
                    .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
                    .joinToString("\n") { (reason, count) -> "$count $reason" }
            parts.add(
                buildIconNumberPill(
                    editor,
                    icon = KubernetesIcons.Failed,
                    number = error,
                    attributesKey = KubeStatus.FAILED.toAttributesKey(),
                    onClick = openPodsList,
                    tooltip = tooltip
                )
            )
            // The logs button follows the error pill directly.
            val logsText = KubernetesBundle.message("KubernetesResourceStatusInlayProvider.open.logs")
            val openPodsLogs: () -> Unit = { openDeploymentPodsLogs(apiModel, deployment) }
            parts.add(buildLogsButtonPresentation(editor, logsText, openPodsLogs))
        }

        // No non-zero category (for example, no matching pods) gives no inlay; one part is used as
        // is; several are joined with a 6-pixel left gap before every part except the first.
        val result = when (parts.size) {
            0 -> null
            1 -> parts.first()
            else -> Ui(editor).let { ui ->
                ui.seq(*parts.mapIndexed { index, p ->
                    if (index == 0) p else ui.scale.inset(p, left = 6, right = 0, top = 0, down = 0)
                }.toTypedArray())
            }
        }
        return result
    }

    /**
     * Runs asynchronously on the service scope; a null `findDescriptor` is passed through
     * unchanged.
     */
    private fun openPodsServiceView(
        project: Project,
        apiModel: KubernetesApiModelInterface,
        findDescriptor: ((KubernetesPodServiceViewContributorDescriptor) -> Boolean)? = null
    ) {
        coroutineScope.launch {
            showPodsServiceView(project, findDescriptor, apiModel)
        }
    }

    /**
     * `podFilter` picks which pods to show logs for; the call runs asynchronously on the service
     * scope.
     */
    private fun openPodsLogs(
        apiModel: KubernetesApiModelInterface,
        podFilter: (List<V1Pod>) -> List<V1Pod>
    ) {
        coroutineScope.launch {
            showPodsLogs(apiModel, podFilter)
        }
    }

    /**
     * Selects Job pods by namespace (missing treated as "default") and by the job-name label,
     * using the same rule as the Job pill's click action.
     */
    private fun openJobPodsLogs(apiModel: KubernetesApiModelInterface, jobName: String, namespace: String) {
        openPodsLogs(apiModel) { pods ->
            pods.filter { pod ->
                val ns = pod.metadata?.namespace ?: "default"
                if (ns != namespace) false else pod.metadata?.labels?.get("job-name") == jobName
            }
        }
    }

    /**
     * Passes at most one pod, the first one with this name and namespace, or an empty list if none
     * matches.
     */
    private fun openPodLogs(apiModel: KubernetesApiModelInterface, name: String, namespace: String) {
        openPodsLogs(apiModel) { pods ->
            pods.firstOrNull { pod -> (pod.metadata?.name == name && (pod.metadata?.namespace ?: "default") == namespace) }
                ?.let { listOf(it) } ?: emptyList()
        }
    }

    /**
     * Uses the same namespace fallback and selector test as computeDeploymentCounts, but keeps
     * every matching pod, including healthy and terminating ones.
     */
    private fun openDeploymentPodsLogs(apiModel: KubernetesApiModelInterface, deployment: V1Deployment) {
        val selector = deployment.spec?.selector?.matchLabels ?: emptyMap()
        if (selector.isEmpty()) return
        val namespace = deployment.metadata?.namespace ?: apiModel.namespace
        openPodsLogs(apiModel) { pods ->
            pods.filter { pod ->
                val ns = pod.metadata?.namespace ?: "default"
                if (ns != namespace) return@filter false
                labelsMatch(pod.metadata?.labels ?: emptyMap(), selector)
            }
        }
    }

    /**
     * Inlay statuses: `messageKey` names the bundle text, and `isIssue` decides whether the
     * Pod/Job pill gets a logs button.
     */
    private enum class KubeStatus(
        val messageKey: String,
        val isIssue: Boolean,
    ) {
        RUNNING("KubernetesResourceStatusInlayProvider.running", false),
        PENDING("KubernetesResourceStatusInlayProvider.pending", false),
        SUCCEEDED("KubernetesResourceStatusInlayProvider.succeeded", false),
        FAILED("KubernetesResourceStatusInlayProvider.failed", true),
        ERROR("KubernetesResourceStatusInlayProvider.error", true),
        /**
         * TERMINATING is not an issue, so terminating pods and jobs get no logs button.
         */
        TERMINATING("KubernetesResourceStatusInlayProvider.terminating", false),
        UNKNOWN("KubernetesResourceStatusInlayProvider.unknown", false);

        fun presentationText(): String = KubernetesBundle.message(messageKey)

        companion object {
            // Maps a raw pod phase string to a status; null or unrecognised phases give UNKNOWN.
            fun fromPodPhase(phase: String?): KubeStatus = when (phase) {
                "Succeeded" -> SUCCEEDED
                "Running" -> RUNNING
                "Pending" -> PENDING
                "Failed" -> FAILED
                else -> UNKNOWN
            }
        }

        /**
         * Exhaustive mapping to the three inlay colour keys: failures use ERROR, success and
         * running use SUCCESS, and everything else uses OTHER.
         */
        fun toAttributesKey(): TextAttributesKey = when (this) {
            FAILED, ERROR -> KubernetesInlayKeys.ERROR
            SUCCEEDED, RUNNING -> KubernetesInlayKeys.SUCCESS
            PENDING, TERMINATING, UNKNOWN -> KubernetesInlayKeys.OTHER
        }
    }

    /**
     * A replicas field qualifies regardless of the document's kind; a metadata name only qualifies
     * when the document's top-level `kind` is Pod, Job or Deployment.
     */
    private fun isSupportedMetatype(element: YAMLKeyValue): Boolean {
        val typeName: String? = element.getK8sMetaType()?.typeName
        val fieldName: String? = element.getValueK8sMetaTypeProxy()?.field?.name
        if (typeName == "io.k8s.api.apps.v1.DeploymentSpec" && fieldName == "replicas") {
            return true
        }
        if (typeName == "io.k8s.apimachinery.pkg.apis.meta.v1.ObjectMeta" && fieldName == "name") {
            val top = getTopLevelMapping(element)
            // The kind is read from the YAML text itself, not from the fetched Kubernetes object.
            val kind = (top?.get("kind") as? YAMLScalar)?.textValue
            if (kind == "Pod" || kind == "Job" || kind == "Deployment") return true
        }
        return false
    }
}
