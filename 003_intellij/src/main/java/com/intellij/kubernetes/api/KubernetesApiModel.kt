/*
 * Keeps the state for one kubectl context and runs its commands: cached resource lists per entity,
 * the namespace used for requests, and the list of known namespaces. Changes to the provider state
 * or to the settings trigger a reconfiguration or a refresh. A refresh checks the namespace,
 * clears the cached lists, publishes on SomethingChangedListener.TOPIC and, when the namespace
 * changes, emits it on namespaceFlow. Each command first calls apiProvider.getAndCheckState() and
 * then passes currentContextObject to KubectlExecutor. Create, apply and delete refresh the model
 * after the executor returns.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.telepresence.TelepresenceModel
import com.intellij.kubernetes.util.getMessageOrClass
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.childScope
import com.intellij.util.messages.Topic
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1NamespaceList
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod
import java.nio.file.Path
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Two models are equal when their contexts are equal, as equals and hashCode below show.
 */
class KubernetesApiModel internal constructor(internal val apiProvider: KubernetesApiProvider,
                                              parentCoroutineScope: CoroutineScope,
                                              internal val currentContextObject: Context) :
    KubernetesApiModelBase(apiProvider.project, parentCoroutineScope) {

    /**
     * With no replay and an unbounded extra buffer, emit never suspends, and a collector only sees
     * namespaces emitted after it subscribes.
     */
    private val _namespaceFlow = MutableSharedFlow<String?>(
        replay = 0,
        extraBufferCapacity = Int.MAX_VALUE
    )
    internal val namespaceFlow = _namespaceFlow.asSharedFlow()
    /**
     * Holds one Resources per entity, created on first use by getResource; the map loses the type
     * parameters, so getResource casts on the way out.
     */
    private val resourcesByEntity = ConcurrentHashMap<KubernetesEntity<*, *>, @Suppress("UNCHECKED_CAST") Resources<*, *>>()
    /**
     * Runs in a child of this model's scope and is registered with Disposer, so it is disposed
     * together with this model.
     */
    internal val telepresenceModel = TelepresenceModel(this, coroutineScope.childScope()).also {
        Disposer.register(this, it)
    }
    /**
     * Must be declared after resourcesByEntity and telepresenceModel, because getResource reads
     * them while this property is being initialized.
     */
    private val knownNamespacesObservable = getResource(KubernetesEntity.Namespace).list
    /**
     * Starts with the current namespace, or null when there is none, so knownNamespaces includes
     * it before the first namespace list arrives.
     */
    private val _knownNamespacesList = AtomicReference(
        currentContextObject.currentNamespace?.let { setOf(it) }
    )

    private suspend fun executor(): KubectlExecutor = KubectlExecutor.getInstanceAsync(project)

    /**
     * The value is stored on the context object; the setter removes the context from
     * configuredContexts before the change and adds it back afterwards, so that collection never
     * holds the context in its old state.
     */
    var namespaceForRequest: String?
        get() = currentContextObject.currentNamespace
        private set(value) {
            apiProvider.configuredContexts -= currentContextObject
            currentContextObject.currentNamespace = value
            apiProvider.configuredContexts += currentContextObject
        }

    init {
        // UNDISPATCHED starts collecting right away, before the rest of init runs.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            apiProvider.stateFlow.collect { newState ->
                fireSomethingChanged()
                // Every state change notifies listeners, but only INSTALLED starts a refresh.
                if (newState == INSTALLED) {
                    scheduleRefresh()
                }
            }
        }
        // connect(coroutineScope) ends these subscriptions when the model's scope ends.
        project.messageBus.connect(coroutineScope).subscribe(
            KubernetesApiProjectSettings.TOPIC,
            object : KubernetesApiProjectSettings.Listener {
                override fun onKubeConfigPathChanged(oldFiles: Set<VirtualFile>, newFiles: Set<VirtualFile>) {
                    apiProvider.refreshConfiguration()
                }
            })
        ApplicationManager.getApplication().messageBus.connect(coroutineScope).subscribe(
            KubernetesApiGlobalSettings.TOPIC,
            object : KubernetesApiGlobalSettings.Listener {
                override fun onKubeConfigPathChanged(oldFiles: Set<VirtualFile>, newFiles: Set<VirtualFile>) {
                    apiProvider.refreshConfiguration()
                }

                override fun onKubectlPathChanged(oldPath: String?, newPath: String?) {
                    apiProvider.refreshConfiguration()
                }

                // Only the listed namespaces are cleared; configuredNamespaces is rebuilt from the
                // settings on each read anyway.
                override fun onNamespacesChanged(oldNamespaces: Set<String>, newNamespaces: Set<String>) {
                    knownNamespacesObservable.clear()
                }
            }
        )
        // Turns the listed namespaces into a set of names; null items store null, which
        // knownNamespaces treats as an empty set, and a missing metadata or name throws.
        knownNamespacesObservable.subscribe(this) { known ->
            _knownNamespacesList.set(known.items?.map { it.metadata!!.name!! }?.toSet())
        }
    }

    @Suppress("UNCHECKED_CAST")
    internal fun <T : KubernetesObject, L : KubernetesListObject> getResource(entity: KubernetesEntity<T, L>): Resources<T, L> {
        // Interceptions come from the telepresence model, so clearResources never sees them; every
        // other entity is cached.
        return when (entity) {
            KubernetesEntity.TelepresenceInterception ->
                telepresenceModel.interceptions
            else -> resourcesByEntity.computeIfAbsent(entity) {
                ResourcesImpl(entity)
            }
        } as Resources<T, L>
    }

    /**
     * Union of the listed and configured names, e.g. listed {a, b} and configured {b, default}
     * gives {a, b, default}.
     */
    internal val knownNamespaces
        get() = (_knownNamespacesList.get() ?: emptySet()) + configuredNamespaces

    internal fun asyncKnownNamespaces(): Deferred<V1NamespaceList> = coroutineScope.async {
        knownNamespacesObservable.getValue()
    }

    /**
     * Built fresh on each read from global settings, project settings and the context's original
     * namespace, in that order; duplicates collapse in the set.
     */
    private val configuredNamespaces: MutableSet<String>
        get() {
            return linkedSetOf<String>().apply {
                addAll(KubernetesApiGlobalSettings.getInstance().namespaces)
                addAll(KubernetesApiProjectSettings.getInstance(project).namespaces)
                add(currentContextObject.originalNamespaceOrDefault)
            }
        }

    /**
     * Clears either the namespaced lists or the cluster-scoped ones, never both in one call.
     */
    private fun clearResources(isNamespaced: Boolean) {
        resourcesByEntity.forEach { (entity, resources) ->
            if (entity.isNamespaced == isNamespaced) {
                resources.list.clear()
            }
        }
    }

    private fun fireSomethingChanged() {
        val messageBus = project.messageBus
        // Skips publishing once the project message bus is disposed.
        if (messageBus.isDisposed.not()) {
            messageBus.syncPublisher(SomethingChangedListener.TOPIC).onSomethingChanged()
        }
    }

    private suspend fun setNamespaceForRequest(namespace: String?,
                                               knownNamespaces: Set<String> = this.knownNamespaces) {
        // A namespace that is not known is ignored without notice, while null (all namespaces) is
        // always accepted; otherwise the namespaced caches are cleared before listeners are told
        // and the new value is emitted.
        if (namespace == null || knownNamespaces.contains(namespace)) {
            namespaceForRequest = namespace
            clearResources(true)
            fireSomethingChanged()
            _namespaceFlow.emit(namespace)
        }
    }

    /**
     * Cluster-scoped lists are cleared on every path, and namespaced lists are cleared exactly
     * once on each successful path: by refreshAll, by the check below, or by
     * setNamespaceForRequest.
     */
    internal suspend fun validateNamespaceAndRefresh(refreshAll: Boolean) {
        try {
            val known = knownNamespaces

            // For example, current "dev" not known and original "default" known gives "default"; a
            // context with no current namespace gives null.
            val namespace = computeNamespaceToSet(currentContextObject, known)
            clearResources(false)
            if (refreshAll) clearResources(true)

            if (namespaceForRequest == namespace) {
                if (refreshAll.not()) {
                    clearResources(true)
                }
                fireSomethingChanged()
            } else {
                setNamespaceForRequest(namespace, known)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still works; any other failure
            // falls back to all namespaces.
            throw e
        } catch (e: Throwable) {
            clearResources(false)
            if (refreshAll) clearResources(true)
            // The empty set does not matter, because null passes the check in
            // setNamespaceForRequest.
            setNamespaceForRequest(null, sortedSetOf())
        }
    }


    /**
     * Returns a new instance on each call that is not kept in resourcesByEntity, so clearResources
     * and refresh leave it alone.
     */
    fun createCustomResources(entity: KubernetesEntity<KubernetesCustomResource, KubernetesCustomResourceList>):
            Resources<KubernetesCustomResource, KubernetesCustomResourceList> = ResourcesImpl(entity)

    fun createScopedCustomResource(
        entity: KubernetesEntity<KubernetesCustomResource, KubernetesCustomResourceList>,
        scope: String
    ): Resources<KubernetesCustomResource, KubernetesCustomResourceList> {
        // lists the custom resources within the given scope instead of the current namespace
        return object : ResourcesImpl<KubernetesCustomResource, KubernetesCustomResourceList>(entity) {
            /**
             * Lists in the given scope instead of namespaceForRequest, whatever the entity's
             * namespacing.
             */
            override suspend fun doList(): KubernetesCustomResourceList? {
                apiProvider.getAndCheckState()
                return executor().list(currentContextObject, entity, scope)
            }
        }
    }

    /**
     * An inner class, so each request reads the model's current context and namespace.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    internal open inner class ResourcesImpl<T : KubernetesObject, L : KubernetesListObject>(entity: KubernetesEntity<T, L>) :
        AbstractResources<T, L>(entity) {

        init {
            // Every change of the list notifies listeners, unless the model is busy.
            list.subscribe(this@KubernetesApiModel) {
                fireSomethingChangedIfNotBusy()
            }
        }

        override suspend fun doList(): L? {
            apiProvider.getAndCheckState()
            // Cluster-scoped entities send no namespace; namespaced ones send namespaceForRequest,
            // where null means all namespaces.
            return executor().list(currentContextObject, entity, if (entity.isNamespaced) (namespaceForRequest) else null)
        }

        override suspend fun doRead(resource: T): String? {
            apiProvider.getAndCheckState()

            val metadata = resource.metadata
            // Uses the resource's own namespace, not the model's, so objects listed across all
            // namespaces are still addressed correctly; a missing name throws.
            return executor().read(currentContextObject, entity, metadata.name!!, getNamespaceForRequest(metadata))
        }

        override suspend fun doDescribe(resource: T): String? {
            apiProvider.getAndCheckState()

            val metadata = resource.metadata
            return executor().describe(currentContextObject, entity, metadata.name!!, getNamespaceForRequest(metadata))
        }

        override suspend fun doDelete(resource: T): String? {
            apiProvider.getAndCheckState()

            val metadata = resource.metadata
            return executor().delete(currentContextObject, entity, metadata.name!!, getNamespaceForRequest(metadata))
        }

        /**
         * Returns null for cluster-scoped entities, even when the metadata has a namespace.
         */
        private fun getNamespaceForRequest(metadata: V1ObjectMeta): String? {
            return if (entity.isNamespaced) metadata.namespace else null
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        return currentContextObject == (other as KubernetesApiModel).currentContextObject
    }

    override fun hashCode(): Int {
        return currentContextObject.hashCode()
    }

    override fun toString(): String {
        return "KubernetesApiModel(currentContextObject=$currentContextObject)"
    }

    /**
     * Output goes through download, which writes it into the file at path.
     */
    suspend fun downloadCustomResourceDefinitions(path: Path) {
        download(path) {
            apiProvider.getAndCheckState()
            executor().downloadCustomResourceDefinitions(currentContextObject, it)
        }
    }

    /**
     * Returns whatever execute returns for the executor call.
     */
    suspend fun streamPodLog(pod: V1Pod,
                             container: V1Container,
                             onProcessReady: (ProcessHandler) -> Unit): Int {
        return execute {
            apiProvider.getAndCheckState()
            // Pod metadata, namespace and name must be present; a missing one throws before
            // kubectl runs.
            val metadata = pod.metadata!!
            executor().streamPodLog(
                currentContextObject,
                metadata.namespace!!,
                metadata.name!!,
                container.name,
                onProcessReady
            )
        }
    }

    suspend fun downloadPodLog(pod: V1Pod,
                               container: V1Container,
                               logFilePath: Path) {
        download(logFilePath) {
            apiProvider.getAndCheckState()
            val metadata = pod.metadata!!
            executor().downloadPodLog(
                currentContextObject,
                metadata.namespace!!,
                metadata.name!!,
                container.name,
                it
            )
        }
    }

    suspend fun attachPodConsole(pod: V1Pod,
                                 container: V1Container,
                                 onProcessReady: (ProcessHandler) -> Unit): Int {
        return execute {
            apiProvider.getAndCheckState()
            val metadata = pod.metadata!!
            // Unset stdin and tty flags count as false.
            executor().attachPodConsole(
                currentContextObject,
                metadata.namespace!!,
                metadata.name!!,
                container.name,
                container.stdin ?: false,
                container.tty ?: false,
                onProcessReady
            )
        }
    }

    suspend fun runPodShell(pod: V1Pod,
                            container: V1Container,
                            onProcessReady: (ProcessHandler) -> Unit): Int {
        return execute {
            apiProvider.getAndCheckState()
            val metadata = pod.metadata!!
            executor().runPodShell(
                currentContextObject,
                metadata.namespace!!,
                metadata.name!!,
                container.name,
                onProcessReady
            )
        }
    }

    suspend fun forwardPortsToPod(pod: V1Pod,
                                  portForwarding: PortForwarding,
                                  onProcessReady: (ProcessHandler) -> Unit): Int {
        return execute {
            apiProvider.getAndCheckState()
            val metadata = pod.metadata!!
            // Passes the resource kind "pod" along with the pod's name.
            executor().forwardPortsToPod(
                currentContextObject,
                metadata.namespace!!,
                "pod",
                metadata.name!!,
                portForwarding,
                onProcessReady
            )
        }
    }

    suspend fun streamDeploymentLog(deployment: V1Deployment,
                                    onProcessReady: (ProcessHandler) -> Unit): Int {
        return execute {
            apiProvider.getAndCheckState()
            val metadata = deployment.metadata!!
            executor().streamDeploymentLog(
                currentContextObject,
                metadata.namespace!!,
                metadata.name!!,
                onProcessReady
            )
        }
    }

    suspend fun downloadDeploymentLog(deployment: V1Deployment,
                                      logFilePath: Path) {
        download(logFilePath) {
            apiProvider.getAndCheckState()
            val metadata = deployment.metadata!!
            executor().downloadDeploymentLog(
                currentContextObject,
                metadata.namespace!!,
                metadata.name!!,
                it
            )
        }
    }

    /**
     * The refresh runs after the executor returns; if the executor throws, no refresh happens.
     */
    suspend fun create(path: Path, onCommandLine: (String) -> Unit): Int {
        return execute {
            this@KubernetesApiModel.apiProvider.getAndCheckState()
            executor().create(currentContextObject, path, onCommandLine).also {
                refresh()
            }
        }
    }

    /**
     * Like create, refreshes the model once the executor returns.
     */
    suspend fun apply(paths: List<Path>, onCommandLine: (String) -> Unit): Int {
        return execute {
            apiProvider.getAndCheckState()
            executor().apply(currentContextObject, paths, onCommandLine).also {
                refresh()
            }
        }
    }

    suspend fun delete(paths: List<Path>, onCommandLine: (String) -> Unit): Int {
        return execute {
            apiProvider.getAndCheckState()
            executor().delete(currentContextObject, paths, onCommandLine).also {
                refresh()
            }
        }
    }

    suspend fun downloadOpenApi(path: Path) {
        download(path) {
            apiProvider.getAndCheckState()
            executor().downloadOpenApi(currentContextObject, it)
        }
    }

    /**
     * Valid while the provider has no stored throwable.
     */
    val isValid get() = apiProvider.throwable == null

    val errorMessage get() = apiProvider.throwable?.getMessageOrClass()

    val currentContext: String get() = currentContextObject.name

    /**
     * Null, meaning all namespaces, is shown as a localized label.
     */
    val namespace: String get() = namespaceForRequest
        ?: KubernetesBundle.message("KubernetesNamespacedApiHelper.AllNamespaces.namespace")

    val isAllNamespaces get() = namespaceForRequest == null

    /**
     * Goes through setNamespaceForRequest, so an unknown namespace leaves the current one
     * unchanged.
     */
    fun scheduleSetNamespace(namespace: String?): Job {
        return schedule {
            setNamespaceForRequest(namespace)
        }
    }

    internal suspend fun refresh() {
        run {
            // A partial refresh: namespaced lists are cleared only once.
            validateNamespaceAndRefresh(refreshAll = false)
        }
    }

    /**
     * Runs in the model's scope, so it stops when that scope is cancelled.
     */
    internal fun scheduleRefresh() = coroutineScope.launch {
        refresh()
    }

    /**
     * The file is opened before the download starts; each output chunk is written as it comes,
     * with no separator added, and the writer is closed even when the download fails.
     */
    private suspend fun download(path: Path, doDownload: suspend (onOutput: (String) -> Unit) -> Unit) {
        execute {
            path.toFile().bufferedWriter().use { writer ->
                doDownload { writer.write(it) }
            }
        }
    }

    internal fun fireSomethingChangedIfNotBusy() {
        // busy comes from the base class; while it is set, list changes do not notify listeners.
        if (busy.not()) fireSomethingChanged()
    }

    // prefers the current namespace, then the original one, then any known namespace; null means all namespaces
    private fun computeNamespaceToSet(context: Context, knownNamespaces: Collection<String>): String? {
        // Returns null whenever the context has no current namespace; with a current namespace and
        // no known namespaces it also returns null.
        return context.currentNamespace?.let { current ->
            knownNamespaces.find { it == current }
                ?: knownNamespaces.find { it == context.originalNamespaceOrDefault }
                ?: knownNamespaces.firstOrNull()
        }
    }

    interface SomethingChangedListener {
        fun onSomethingChanged()

        companion object {

            // A project-level topic that is broadcast to child message buses too.
            @Topic.ProjectLevel
            @JvmField
            val TOPIC: Topic<SomethingChangedListener> = Topic.create(
                "K8s any changes", SomethingChangedListener::class.java,
                Topic.BroadcastDirection.TO_CHILDREN
            )
        }
    }

}
