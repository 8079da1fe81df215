/*
 * Computes live status hints for Kubernetes YAML manifests and draws them as inline badges after
 * chosen scalar values in the editor. For each key-value, collect checks that it is a
 * metadata.name or a Deployment spec.replicas field. It then reads the manifest's parsed
 * Kubernetes object from a per-document cache, which is filled asynchronously on the injected
 * coroutine scope; until that load finishes, no hint is added. Status comes from the watched Pod
 * and Job lists of the current API model, and Ui stacks presentation wrappers into pills,
 * icon-number chips and log buttons. Clicks launch service-view or log actions on the project's
 * inlay hints service scope.
 */
package com.intellij.kubernetes.inlays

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
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.StateFlowValue
import com.intellij.kubernetes.view.KubernetesPodServiceViewDescriptor
import com.intellij.kubernetes.util.detectPodState
import com.intellij.kubernetes.getK8sMetaType
import com.intellij.kubernetes.getValueK8sMetaTypeProxy
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.get
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.parentOfType

import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Pod

import java.awt.Cursor
import java.util.Locale

import javax.swing.Icon

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * The coroutine scope passed in is used only to load parsed objects per document, while click
 * actions run on the scope of KubernetesInlayHintsService; every path of collect returns true, so
 * hint collection continues to the next element.
 */
internal class PodStatusesInlayCollector(private val coroutineScope: CoroutineScope) : InlayHintsCollector {

    /**
     * Returns a cached [KubernetesObject] for the given [document], starts loading a new one if needed.
     */
    private fun getCachedKubernetesObject(
        document: YAMLDocument,
        project: Project,
        scope: CoroutineScope
    ): Deferred<KubernetesObject?> {
        // The value is keyed by the YAML document and depends on it, so an edit drops the cached
        // Deferred and the next collect starts a fresh load; while one load runs, repeated collect
        // calls get the same Deferred instead of launching another.
        val cachedValuesManager = CachedValuesManager.getManager(project)
        @Suppress("UNCHECKED_CAST")
        return cachedValuesManager.getCachedValue(document) {
            val kubernetesObject = scope.async {
                // The Deferred may complete with null, which collect treats as "no hint".
                return@async loadKubernetesObject(scope, document, project)
            }
            CachedValueProvider.Result.create(kubernetesObject, document)
        } as Deferred<KubernetesObject?>
    }

    /**
     * Runs once per PSI element; only YAMLKeyValue elements with a scalar value can get a hint,
     * placed after that scalar.
     */
    override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
        val project = editor.project ?: return true
        val keyValue = element as? YAMLKeyValue ?: return true
        val value = keyValue.value as? YAMLScalar ?: return true

        // This cheap PSI type check runs before the cache is touched, so unrelated keys never
        // start an async load.
        if (!isSupportedMetatype(keyValue)) return true

        val typeName = getK8sMetaType(keyValue)?.typeName
        val fieldName = keyValue.getValueK8sMetaTypeProxy()?.field?.name
        // These flags repeat the lookups done in isSupportedMetatype; the name flag does not look
        // at kind, which is checked later by the presentation builder.
        val isNameFieldOfPodOrJob = typeName == "io.k8s.apimachinery.pkg.apis.meta.v1.ObjectMeta" && fieldName == "name"
        val isReplicasFieldOfDeployment = typeName == "io.k8s.api.apps.v1.DeploymentSpec" && fieldName == "replicas"

        val document = keyValue.parentOfType<YAMLDocument>() ?: return true
        val kubernetesObjectCache = getCachedKubernetesObject(document, project, coroutineScope)
        // getCompleted throws while the Deferred is still active, so an unfinished load just
        // yields no hint in this pass; a later pass picks up the result.
        if (!kubernetesObjectCache.isCompleted) return true
        val kubernetesObject = kubernetesObjectCache.getCompleted() ?: return true

        val kind = kubernetesObject.kind ?: return true
        // A name field goes to the Pod/Job builder; a replicas field needs kind "Deployment" and a
        // V1Deployment instance. For example, replicas under kind "StatefulSet" falls to the else
        // branch and adds nothing.
        val presentation = when {
            isNameFieldOfPodOrJob -> buildPodOrJobPresentation(editor, project, kind, kubernetesObject)
            isReplicasFieldOfDeployment && kind == "Deployment" -> {
                val deployment = kubernetesObject as? V1Deployment ?: return true
                buildDeploymentPresentation(editor, project, deployment)
            }
            else -> return true
        } ?: return true

        // The hint is anchored at the end offset of the scalar, related to the preceding text and
        // placed at the end of the line.
        sink.addInlineElement(value.textRange.endOffset, true, presentation, true)
        return true
    }

    /**
     * With findDescriptor left null, no descriptor filter is passed to showPodsServiceView.
     */
    private fun openPodsServiceView(
        project: Project,
        apiModel: KubernetesApiModel,
        findDescriptor: ((KubernetesPodServiceViewDescriptor) -> Boolean)? = null
    ) {
        val inlayHintsService = project.service<KubernetesInlayHintsService>()
        inlayHintsService.coroutineScope.launch {
            showPodsServiceView(project, findDescriptor, apiModel)
        }
    }

    /**
     * podFilter receives the whole watched pod list and chooses which pods have their logs shown.
     */
    private fun openPodsLogs(
        project: Project,
        apiModel: KubernetesApiModel,
        podFilter: (List<V1Pod>) -> List<V1Pod>
    ) {
        val inlayHintsService = project.service<KubernetesInlayHintsService>()
        inlayHintsService.coroutineScope.launch {
            showPodsLogs(apiModel, podFilter)
        }
    }

    /**
     * Job pods are found by their "job-name" label; a pod without a namespace counts as "default".
     */
    private fun openJobPodsLogs(project: Project, apiModel: KubernetesApiModel, jobName: String, namespace: String) {
        openPodsLogs(project, apiModel) { pods ->
            pods.filter { p ->
                val podNamespace = p.metadata?.namespace ?: "default"
                podNamespace == namespace &&
                    p.metadata?.labels?.get("job-name") == jobName
            }
        }
    }

    /**
     * Yields at most one pod, the first matching name and namespace, or an empty list when none
     * matches.
     */
    private fun openPodLogs(project: Project, apiModel: KubernetesApiModel, name: String, namespace: String) {
        openPodsLogs(project, apiModel) { pods ->
            pods.firstOrNull { p ->
                p.metadata?.name == name && (p.metadata?.namespace ?: "default") == namespace
            }?.let { listOf(it) } ?: emptyList()
        }
    }

    /**
     * An empty matchLabels returns without opening anything, since labelsMatch with an empty
     * selector would accept every pod in the namespace.
     */
    private fun openDeploymentPodsLogs(project: Project, apiModel: KubernetesApiModel, deployment: V1Deployment) {
        val selector = deployment.spec?.selector?.matchLabels ?: emptyMap()
        if (selector.isEmpty()) return
        // The Deployment falls back to the API model's namespace while its pods fall back to
        // "default"; with a model namespace "dev", a pod lacking metadata.namespace never matches.
        val namespace = deployment.metadata?.namespace ?: apiModel.getNamespace()
        openPodsLogs(project, apiModel) { pods ->
            pods.filter { p ->
                val podNamespace = p.metadata?.namespace ?: "default"
                val labels = p.metadata?.labels ?: emptyMap()
                podNamespace == namespace && labels.labelsMatch(selector)
            }
        }
    }

    /**
     * Accepts Deployment spec.replicas, and metadata.name only when the document's top-level kind
     * is Pod, Job or Deployment; for example, metadata.name under kind "Service" returns false.
     */
    private fun isSupportedMetatype(element: YAMLKeyValue): Boolean {
        val typeName = getK8sMetaType(element)?.typeName
        val fieldName = element.getValueK8sMetaTypeProxy()?.field?.name
        return when {
            // Deployment.spec.replicas
            typeName == "io.k8s.api.apps.v1.DeploymentSpec" && fieldName == "replicas" -> true
            // metadata.name of a Pod, Job or Deployment
            typeName == "io.k8s.apimachinery.pkg.apis.meta.v1.ObjectMeta" && fieldName == "name" -> {
                val topLevelMapping = element.getTopLevelMapping()
                // A kind value that is missing or not a scalar gives null, so the name field is
                // rejected.
                val kind = (topLevelMapping?.get("kind") as? YAMLScalar)?.textValue
                kind == "Pod" || kind == "Job" || kind == "Deployment"
            }
            else -> false
        }
    }

    private fun currentApiModel(project: Project): KubernetesApiModel? =
        KubernetesApiProvider.getInstance(project).findModel()

    /**
     * Returns null when the object has no name; a missing namespace takes the API model's current
     * one.
     */
    private fun resourceNameAndNamespace(obj: KubernetesObject, apiModel: KubernetesApiModel): Pair<String, String>? {
        val name = obj.metadata?.name ?: return null
        val namespace = obj.metadata?.namespace ?: apiModel.getNamespace()
        return name to namespace
    }

    /**
     * Every selector pair must be present with an equal value and extra labels are ignored: labels
     * {app: web, tier: fe} match selector {app: web}. An empty selector matches anything.
     */
    private fun Map<String, String?>.labelsMatch(selector: Map<String, String>): Boolean =
        selector.all { this[it.key] == it.value }

    /**
     * Only the first match is returned; an object without a namespace is compared as "default".
     */
    private fun <T : KubernetesObject> List<T>.findByNameAndNamespace(name: String, namespace: String): T? =
        this.firstOrNull { it.metadata?.name == name && (it.metadata?.namespace ?: "default") == namespace }

    /**
     * An object counts as terminating once its deletion timestamp is set, whatever its phase.
     */
    private fun isTerminating(obj: KubernetesObject): Boolean = obj.metadata?.deletionTimestamp != null

    /**
     * A pod has issues when its detected phase is FAILED or its detected status is anything but
     * OK.
     */
    private fun podHasIssues(pod: V1Pod): Boolean {
        val state = pod.detectPodState()
        return state.podPhase.name == "FAILED" || state.podStatus.name != "OK"
    }

    /**
     * Watching is scheduled before the current snapshot is read; if the snapshot does not yet hold
     * the pod, null is returned and no hint is drawn in this pass.
     */
    private fun computePodStatus(apiModel: KubernetesApiModel, name: String, namespace: String): KubeStatus? {
        val watcher: StateFlowValue<V1Pod, *> = apiModel.getResource(KubernetesEntity.Pod)
        watcher.scheduleStartWatchingIfAllowed()
        val pod = watcher.values.value.findByNameAndNamespace(name, namespace) ?: return null
        return podStatus(pod)
    }

    /** The status the hint of [pod] shows. */
    internal fun podStatus(pod: V1Pod): KubeStatus {
        // Order sets precedence: terminating beats issues, and issues beat the plain phase, so a
        // deleting pod with a failed container still shows TERMINATING.
        return when {
            isTerminating(pod) -> KubeStatus.TERMINATING
            podHasIssues(pod) -> KubeStatus.ERROR
            else -> KubeStatus.fromPodPhase(pod.status?.phase)
        }
    }

    /**
     * Checks whether any pod created by the Job (matched by its `job-name` label) has issues.
     */
    private fun hasIssuesForJobPods(apiModel: KubernetesApiModel, name: String, namespace: String): Boolean = runCatching {
        // Any exception inside the runCatching block makes the result false, so pod lookup errors
        // never mark the Job as failed.
        val podWatcher = apiModel.getResource(KubernetesEntity.Pod)
        podWatcher.scheduleStartWatchingIfAllowed()
        podWatcher.values.value.any { p ->
            val podNamespace = p.metadata?.namespace ?: "default"
            podNamespace == namespace &&
                p.metadata?.labels?.get("job-name") == name &&
                podHasIssues(p)
        }
    }.getOrDefault(false)

    /**
     * Returns null while the Job is not in the watched list; otherwise statuses are tried in
     * precedence order, terminating first.
     */
    private fun computeJobStatus(apiModel: KubernetesApiModel, name: String, namespace: String): KubeStatus? {
        val watcher = apiModel.getResource(KubernetesEntity.Job)
        watcher.scheduleStartWatchingIfAllowed()
        val job = watcher.values.value.findByNameAndNamespace(name, namespace) ?: return null
        if (isTerminating(job)) return KubeStatus.TERMINATING
        val jobStatus = job.status
        val conditions = jobStatus?.conditions ?: emptyList()
        // The condition status is compared to "true" ignoring case, so "True" and "TRUE" both
        // count.
        val failedCond = conditions.any { it.type == "Failed" && it.status.equals("true", true) }
        val completeCond = conditions.any { it.type == "Complete" && it.status.equals("true", true) }
        return when {
            failedCond -> KubeStatus.FAILED
            completeCond -> KubeStatus.SUCCEEDED
            // Pod issues are consulted only when neither a Failed nor a Complete condition is set.
            hasIssuesForJobPods(apiModel, name, namespace) -> KubeStatus.FAILED
            else -> {
                // Missing counters read as zero and are checked in order failed, succeeded,
                // active: failed=1, active=2 gives FAILED; all zero gives PENDING.
                val failed = jobStatus?.failed ?: 0
                val succeeded = jobStatus?.succeeded ?: 0
                val active = jobStatus?.active ?: 0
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
     * Mutable tallies filled by countDeploymentPods; errorBreakdown maps a detected pod status
     * label to how many pods have it.
     */
    data class DeploymentStatus(
        var running: Int,
        var pending: Int,
        var terminating: Int,
        var error: Int,
        val errorBreakdown: MutableMap<String, Int>,
    )

    /**
     * An empty selector returns all-zero counts rather than counting every pod in the namespace.
     */
    internal fun computeDeploymentCounts(apiModel: KubernetesApiModel, deployment: V1Deployment): DeploymentStatus {
        val selector = deployment.spec?.selector?.matchLabels ?: emptyMap()
        if (selector.isEmpty())
            return DeploymentStatus(0, 0, 0, 0, mutableMapOf())
        val namespace = deployment.metadata?.namespace ?: apiModel.getNamespace()
        val podWatcher = apiModel.getResource(KubernetesEntity.Pod)
        podWatcher.scheduleStartWatchingIfAllowed()
        return countDeploymentPods(podWatcher.values.value, namespace, selector)
    }

    /** Counts the [pods] in [namespace] that [selector] matches, by the state each is in. */
    internal fun countDeploymentPods(pods: List<V1Pod>, namespace: String, selector: Map<String, String>): DeploymentStatus {
        // Each matching pod lands in at most one bucket, tried in order: terminating, error, then
        // phase.
        val status = DeploymentStatus(0, 0, 0, 0, mutableMapOf())
        for (pod in pods) {
            val podNamespace = pod.metadata?.namespace ?: "default"
            if (podNamespace != namespace) continue
            val labels = pod.metadata?.labels ?: emptyMap()
            if (!labels.labelsMatch(selector)) continue

            // A deleting pod is counted as terminating and skips state detection entirely.
            if (pod.metadata?.deletionTimestamp != null) {
                status.terminating++
                continue
            }

            val podState = pod.detectPodState()
            // Same rule as podHasIssues; only these pods are added to errorBreakdown.
            val hasPodError = podState.podPhase.name == "FAILED" || podState.podStatus.name != "OK"
            if (hasPodError) {
                status.error++
                status.errorBreakdown[podState.podStatus.label] = (status.errorBreakdown[podState.podStatus.label] ?: 0) + 1
            } else {
                // Pods in other phases, such as Succeeded, add to no bucket. Example: pods
                // Running, Pending, deleting, and one with a non-OK status give running=1,
                // pending=1, terminating=1, error=1.
                when (pod.status?.phase) {
                    "Running" -> status.running++
                    "Pending" -> status.pending++
                    "Failed" -> status.error++
                }
            }
        }
        return status
    }

    /**
     * Only FAILED and ERROR set isIssue, which picks the failed tooltip wording and adds the logs
     * button; messageKey is looked up in KubernetesBundle.
     */
    internal enum class KubeStatus(val messageKey: String, val isIssue: Boolean) {
        RUNNING("KubernetesResourceStatusInlayProvider.running", false),
        PENDING("KubernetesResourceStatusInlayProvider.pending", false),
        SUCCEEDED("KubernetesResourceStatusInlayProvider.succeeded", false),
        FAILED("KubernetesResourceStatusInlayProvider.failed", true),
        ERROR("KubernetesResourceStatusInlayProvider.error", true),
        TERMINATING("KubernetesResourceStatusInlayProvider.terminating", false),
        UNKNOWN("KubernetesResourceStatusInlayProvider.unknown", false);

        fun presentationText(): String = KubernetesBundle.message(messageKey)

        /**
         * Maps each status to one of three inlay text-attribute keys: error, success or other.
         */
        fun toAttributesKey() = when (this) {
            FAILED, ERROR -> KubernetesInlayKeys.ERROR
            SUCCEEDED, RUNNING -> KubernetesInlayKeys.SUCCESS
            PENDING, TERMINATING, UNKNOWN -> KubernetesInlayKeys.OTHER
        }

        companion object {
            /**
             * The pod phase "Failed" maps to ERROR, not FAILED; null or any other phase gives
             * UNKNOWN.
             */
            fun fromPodPhase(phase: String?): KubeStatus = when (phase) {
                "Succeeded" -> SUCCEEDED
                "Running" -> RUNNING
                "Pending" -> PENDING
                "Failed" -> ERROR
                else -> UNKNOWN
            }
        }
    }

    /**
     * Bundles a PresentationFactory and its scale-aware wrapper for one editor; each builder
     * creates its own instance.
     */
    private data class Ui(val editor: Editor) {
        val factory = PresentationFactory(editor)
        val scale = ScaleAwarePresentationFactory(editor, factory)

        /**
         * Folds from the left, so seq(a, b, c) becomes seq(seq(a, b), c); parts must hold at least
         * one element, since first() fails on an empty array.
         */
        fun seq(vararg parts: InlayPresentation): InlayPresentation {
            var combined = parts.first()
            for (i in 1 until parts.size) {
                combined = scale.seq(combined, parts[i])
            }
            return combined
        }

        /**
         * Wraps p so a click opens the default inlay-provider popup actions for KEY, named after
         * KubernetesPodStatusesInlayProvider; with no project, p is returned unwrapped.
         */
        fun withDefaultContextMenu(p: InlayPresentation): InlayPresentation {
            val project = editor.project ?: return p
            val actions = InlayHintsUtils.getDefaultInlayHintsProviderPopupActions(KEY) {
                KubernetesPodStatusesInlayProvider().name
            }
            return MenuOnClickPresentation(p, project) { actions }
        }
    }

    /**
     * Applies the given text attributes to base with the default flag set.
     */
    private fun asK8sInlay(editor: Editor, base: InlayPresentation, attributesKey: TextAttributesKey): InlayPresentation {
        val withAttributesPres = WithAttributesPresentation(base, attributesKey, editor, WithAttributesPresentation.AttributesFlags().withIsDefault(true))
        return withAttributesPres
    }

    private fun buildLogsButtonPresentation(
        editor: Editor,
        text: String,
        onClick: () -> Unit,
    ): InlayPresentation {
        val ui = Ui(editor)
        val metrics = InlayHintsUtils.getTextMetricStorage(editor)
        // Bare text with one pixel of top and bottom inset, then centered on the line and moved 6
        // pixels right of the preceding badge.
        val bare = InsetPresentation(TextInlayPresentation(metrics, true, text), 0, 0, 1, 1)
        val centered = ui.scale.lineCentered(bare)
        val spaced = ui.scale.inset(centered, left = 6 /* px */)

        val key = EditorColors.REFERENCE_HYPERLINK_COLOR
        // Styled with the editor's reference hyperlink color; effects of that key are skipped.
        val blueText = WithAttributesPresentation(
            spaced,
            key,
            editor,
            WithAttributesPresentation.AttributesFlags().withSkipEffects(true)
        )
        // Only a left click runs onClick, and hovering shows the hand cursor before the context
        // menu wrapper is added.
        val clickable = ui.factory.onClick(blueText, MouseButton.Left) { _, _ -> onClick() }
        val withCursor = ui.factory.withCursorOnHover(clickable, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))
        return ui.withDefaultContextMenu(withCursor)
    }

    /**
     * Builds a badge from a fully prepared content presentation.
     */
    private fun buildPillFromContent(
        editor: Editor,
        content: InlayPresentation,
        attributesKey: TextAttributesKey,
        onClick: (() -> Unit)? = null,
        tooltip: String? = null,
    ): InlayPresentation {
        // Wrapping order: horizontal padding, rounded background with 8 px arcs, line centering,
        // text attributes, optional tooltip, optional hover link, and last the context menu.
        val ui = Ui(editor)
        val padded = ui.scale.inset(content, left = 7, right = 7)
        val pill = RoundWithBackgroundPresentation(padded, 8, 8)
        val centered = ui.scale.lineCentered(pill)
        var pres = asK8sInlay(editor, centered, attributesKey)
        if (tooltip != null) pres = ui.factory.withTooltip(tooltip, pres)
        // referenceOnHover gives hyperlink-style hover feedback and calls onClick when clicked.
        if (onClick != null) pres = ui.factory.referenceOnHover(pres) { _, _ -> onClick() }
        return ui.withDefaultContextMenu(pres)
    }

    /**
     * Builds a badge with centered, padded text and an optional tooltip.
     * Use [onClick] to provide a hyperlink-like behavior.
     */
    private fun buildStatusPill(
        editor: Editor,
        text: String,
        attributesKey: TextAttributesKey,
        onClick: (() -> Unit)? = null,
        tooltip: String? = null,
    ): InlayPresentation {
        // Text badge: bare text, 2 px of extra top and bottom padding, then the shared pill
        // wrapping.
        val ui = Ui(editor)
        val metrics = InlayHintsUtils.getTextMetricStorage(editor)
        // Base (bare) text w/o extra paddings
        val textInset = InsetPresentation(TextInlayPresentation(metrics, true, text), 0, 0, 1, 1)
        // Slight vertical padding to align visually
        val content = ui.scale.inset(textInset, top = 2, down = 2)
        return buildPillFromContent(editor, content, attributesKey, onClick, tooltip)
    }

    /**
     * Builds a badge that contains an [icon] first and a numeric [number] to the right.
     */
    private fun buildIconNumberPill(
        editor: Editor,
        icon: Icon,
        number: Int,
        attributesKey: TextAttributesKey,
        onClick: (() -> Unit)? = null,
        tooltip: String? = null,
    ): InlayPresentation {
        // The icon and the number both get 2 px vertical padding; the number sits 3 px right of
        // the icon and is centered on the line.
        val ui = Ui(editor)
        val metrics = InlayHintsUtils.getTextMetricStorage(editor)
        // Icon left, number to the right
        val iconPres = ui.scale.inset(ui.factory.icon(icon), top = 2, down = 2)
        val numberBare = InsetPresentation(TextInlayPresentation(metrics, true, number.toString()), 0, 0, 1, 1)
        val numberInset = ui.scale.inset(numberBare, left = 3 /* px */, top = 2, down = 2)
        val numberPres = ui.scale.lineCentered(numberInset)
        val content: InlayPresentation = ui.seq(iconPres, numberPres)
        return buildPillFromContent(editor, content, attributesKey, onClick, tooltip)
    }

    /**
     * Returns null without an API model, without a name, for kinds other than Pod or Job, or when
     * the resource is not yet in the watched lists.
     */
    private fun buildPodOrJobPresentation(
        editor: Editor,
        project: Project,
        kind: String,
        obj: KubernetesObject
    ): InlayPresentation? {
        val apiModel = currentApiModel(project) ?: return null
        val (name, namespace) = resourceNameAndNamespace(obj, apiModel) ?: return null

        val status = when (kind) {
            "Pod" -> computePodStatus(apiModel, name, namespace)
            "Job" -> computeJobStatus(apiModel, name, namespace)
            else -> null
        } ?: return null

        val statusText = status.presentationText()
        // Both issue statuses use the lowercased FAILED message in the tooltip, so an ERROR pod
        // reads "The pod is " plus that text; other statuses use their own lowercased text.
        val tooltipStatus = if (status.isIssue)
            KubernetesBundle.message("KubernetesResourceStatusInlayProvider.failed").lowercase(Locale.ROOT)
        else statusText.lowercase(Locale.ROOT)
        val tooltip = "The ${kind.lowercase()} is $tooltipStatus"
        val attributesKey = status.toAttributesKey()

        // Clicking the pill opens the pods service view filtered to this pod, or to the Job's pods
        // by the "job-name" label.
        val onOpenList: (() -> Unit)? = when (kind) {
            "Pod" -> {
                {
                    openPodsServiceView(project, apiModel) { d ->
                        val pod = d.resource as V1Pod
                        pod.metadata?.name == name && (pod.metadata?.namespace ?: "default") == namespace
                    }
                }
            }
            "Job" -> {
                {
                    openPodsServiceView(project, apiModel) { d ->
                        val pod = d.resource as V1Pod
                        val podNamespace = pod.metadata?.namespace ?: "default"
                        podNamespace == namespace && pod.metadata?.labels?.get("job-name") == name
                    }
                }
            }
            else -> null
        }
        val statusPill = buildStatusPill(editor, statusText, attributesKey, onOpenList, tooltip)

        // If resource is in issue state, show an action button to open logs
        if (!status.isIssue) return statusPill

        val logsText = KubernetesBundle.message("KubernetesResourceStatusInlayProvider.open.logs")
        // The else branch returns the plain pill, since only Pods and Jobs have log actions here.
        val logsAction: () -> Unit = when (kind) {
            "Pod" -> { { openPodLogs(project, apiModel, name, namespace) } }
            "Job" -> { { openJobPodsLogs(project, apiModel, name, namespace) } }
            else -> return statusPill
        }
        val logsBtn = buildLogsButtonPresentation(editor, logsText, logsAction)
        val ui = Ui(editor)
        // Pill and logs button are joined with no gap beyond the button's own 6 px left inset.
        return ui.seq(statusPill, logsBtn)
    }

    /**
     * Returns null without an API model, for an empty matchLabels selector, or when every count is
     * zero.
     */
    private fun buildDeploymentPresentation(
        editor: Editor,
        project: Project,
        deployment: V1Deployment
    ): InlayPresentation? {
        val apiModel = currentApiModel(project) ?: return null
        val selector = deployment.spec?.selector?.matchLabels ?: emptyMap()
        if (selector.isEmpty()) return null

        val counts = computeDeploymentCounts(apiModel, deployment)
        val running = counts.running
        val pending = counts.pending
        val terminating = counts.terminating
        val error = counts.error

        val runningTextLower = KubeStatus.RUNNING.presentationText().lowercase(Locale.ROOT)
        val pendingTextLower = KubeStatus.PENDING.presentationText().lowercase(Locale.ROOT)
        val terminatingTextLower = KubeStatus.TERMINATING.presentationText().lowercase(Locale.ROOT)
        val failedTextLower = KubeStatus.FAILED.presentationText().lowercase(Locale.ROOT)

        // With allSame, a single non-zero category reads "All pods are running"; otherwise the
        // count is given, such as "2 pods are running".
        fun tooltipFor(number: Int, allSame: Boolean, text: String): String {
            return if (allSame) "All pods are $text" else "$number pods are $text"
        }

        val buckets = listOf(running, pending, terminating, error)
        // allSame is true only when exactly one of the four buckets is non-zero; running=3 with
        // the rest zero gives true, running=2 and pending=1 gives false.
        val allSame = buckets.count { it > 0 } == 1

        // Compose pills (only non-zero categories)
        val parts = mutableListOf<InlayPresentation>()
        // All chips open the pods service view with no descriptor filter.
        val openPodsList = { openPodsServiceView(project, apiModel) }
        if (running > 0) parts += buildIconNumberPill(
            editor, KubernetesIcons.Succeeded, running, KubeStatus.RUNNING.toAttributesKey(), openPodsList,
            tooltipFor(running, allSame, runningTextLower)
        )
        if (pending > 0) parts += buildIconNumberPill(
            editor, KubernetesIcons.ToolWindowTimer, pending, KubeStatus.PENDING.toAttributesKey(), openPodsList,
            tooltipFor(pending, allSame, pendingTextLower)
        )
        if (terminating > 0) parts += buildIconNumberPill(
            editor, KubernetesIcons.Close, terminating, KubeStatus.TERMINATING.toAttributesKey(), openPodsList,
            tooltipFor(terminating, allSame, terminatingTextLower)
        )
        // Error chip tooltip: with an empty breakdown it uses the generic wording; otherwise it
        // lists one line per detected status label.
        if (error > 0) {
            // For error category, inspect error breakdown and render a richer tooltip
            val tooltip = if (counts.errorBreakdown.isEmpty()) {
                tooltipFor(error, allSame, failedTextLower)
            } else {
                // Lines are ordered by count descending, then label ascending: {X: 1, Y: 2} gives
                // "2 Y" then "1 X".
                counts.errorBreakdown
                    .entries
                    .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
                    .joinToString(separator = "\n") { (label, count) -> "$count $label" }
            }
            parts += buildIconNumberPill(
                editor, KubernetesIcons.Failed, error, KubeStatus.FAILED.toAttributesKey(), openPodsList,
                tooltip
            )
            // Place a logs button next to the error chip
            val logsText = KubernetesBundle.message("KubernetesResourceStatusInlayProvider.open.logs")
            // The logs button follows the error chip and shows logs of pods matching the
            // Deployment's selector.
            parts += buildLogsButtonPresentation(editor, logsText) {
                openDeploymentPodsLogs(project, apiModel, deployment)
            }
        }

        // No non-zero category means no hint; a single chip is returned without spacing.
        if (parts.isEmpty()) return null
        if (parts.size == 1) return parts.first()

        val ui = Ui(editor)
        // Put a small visual gap (6px) between any two successive chips
        val spaced = parts.mapIndexed { index, p ->
            if (index == 0) p else ui.scale.inset(p, left = 6)
        }
        return ui.seq(*spaced.toTypedArray())
    }
}
