/*
 * Serves Kubernetes resource data for one project on top of the client API service. Cluster-scoped
 * lists are held in cached values here. Namespace-scoped lists are delegated to a swappable model
 * that covers either all namespaces or a single one. A configuration change triggers clearSelf,
 * which clears the caches and either rebuilds the delegate at once or fetches namespaces first,
 * falling back to all namespaces in resetNamespace when the selected one is gone. Each delegate
 * swap disposes the old delegate and notifies namespace-change subscribers, while single-resource
 * reads and log streams go through execute, which ties each request to a disposable Call.
 */
package com.intellij.kubernetes.client.model

import com.intellij.kubernetes.client.api.KubernetesDefaultClientApiProvider
import com.intellij.kubernetes.client.api.KubernetesSubscriptions
import com.intellij.kubernetes.client.model.KubernetesDefaultClientNamespacedApiModel.AllNamespaces
import com.intellij.kubernetes.client.model.KubernetesDefaultClientNamespacedApiModel.Namespaced
import com.intellij.kubernetes.util.isNonethelessDisposed
import com.intellij.kubernetes.view.notification.getKubernetesNotifications
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

import io.kubernetes.client.models.NetworkingV1beta1Ingress
import io.kubernetes.client.models.V1ClusterRole
import io.kubernetes.client.models.V1ClusterRoleList
import io.kubernetes.client.models.V1ConfigMap
import io.kubernetes.client.models.V1DaemonSet
import io.kubernetes.client.models.V1Deployment
import io.kubernetes.client.models.V1Job
import io.kubernetes.client.models.V1Namespace
import io.kubernetes.client.models.V1NamespaceList
import io.kubernetes.client.models.V1Node
import io.kubernetes.client.models.V1NodeList
import io.kubernetes.client.models.V1PersistentVolume
import io.kubernetes.client.models.V1PersistentVolumeClaim
import io.kubernetes.client.models.V1PersistentVolumeList
import io.kubernetes.client.models.V1Pod
import io.kubernetes.client.models.V1ReplicaSet
import io.kubernetes.client.models.V1ReplicationController
import io.kubernetes.client.models.V1Role
import io.kubernetes.client.models.V1Secret
import io.kubernetes.client.models.V1Service
import io.kubernetes.client.models.V1StatefulSet
import io.kubernetes.client.models.V1StorageClass
import io.kubernetes.client.models.V1StorageClassList
import io.kubernetes.client.models.V1beta1CronJob

import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Kubernetes API model that provides the Kubernetes API.
 * Fetches the API data from the Kubernetes client API service and caches the results.
 */
class KubernetesDefaultClientApiModel(private val project: Project) : KubernetesDefaultClientNamespacedApiModelBase(project) {

    /**
     * Resolved through service() on every access; no reference to the provider is kept in a field.
     */
    private val client: KubernetesDefaultClientApiProvider get() = service<KubernetesDefaultClientApiProvider>()
    /**
     * Cluster-scoped lists are cached here, independent of the selected namespace; each lambda
     * passes the failure and success callbacks straight to the matching client list call.
     */
    val namespaces = KubernetesCachedValue<V1NamespaceList>(this@KubernetesDefaultClientApiModel) { onFailure, onSuccess -> client.listNamespace(onFailure, onSuccess) }
    val nodes = KubernetesCachedValue<V1NodeList>(this@KubernetesDefaultClientApiModel) { onFailure, onSuccess -> client.listNode(onFailure, onSuccess) }
    val clusterRoles = KubernetesCachedValue<V1ClusterRoleList>(this@KubernetesDefaultClientApiModel) { onFailure, onSuccess -> client.listClusterRole(onFailure, onSuccess) }
    val persistentVolumes = KubernetesCachedValue<V1PersistentVolumeList>(this@KubernetesDefaultClientApiModel) { onFailure, onSuccess -> client.listPersistentVolume(onFailure, onSuccess) }
    val storageClasses = KubernetesCachedValue<V1StorageClassList>(this@KubernetesDefaultClientApiModel) { onFailure, onSuccess -> client.listStorageClass(onFailure, onSuccess) }
    /**
     * Target of all namespace-scoped getters. The initializer bypasses the setter, so nothing is
     * disposed or fired at construction. The setter must run on the dispatch thread, disposes the
     * replaced delegate before storing the new one, and then notifies namespaceChanged
     * subscribers.
     */
    private var namespacedModel: KubernetesDefaultClientNamespacedApiModelBase = AllNamespaces(this) { client }
        set(value) {
            ApplicationManager.getApplication().assertIsDispatchThread()
            Disposer.dispose(field)
            field = value
            namespaceChanged.fireNewValue(Unit)
        }
    /**
     * Carries no payload; subscribers only learn that the delegate was replaced.
     */
    private val namespaceChanged = KubernetesSubscriptions<Unit>(this)
    /**
     * True while clearSelf rebuilds state, so refreshNamespacesIfNeeded skips its fetch meanwhile;
     * when a namespace is selected it is only cleared later in resetNamespace, once the namespace
     * list has arrived.
     */
    var refreshing: Boolean = false
        private set

    init {
        client.valid // initialization
        // clearSelf itself defers its work onto the dispatch thread, so this subscription may fire
        // from any thread.
        client.subscribeConfigurationChanged(this, onChanged = this::clearSelf) // self refresh on configuration changes
        // Whenever the cached namespace list is updated, the selected namespace is checked again.
        namespaces.subscribe(this, this::refreshNamespacesIfNeeded) // self refresh namespaces
    }

    private companion object {
        /**
         * Used by Call to log request failures at debug level.
         */
        private val LOG = logger<KubernetesDefaultClientApiModel>()
    }

    /** clears the cached values and ensures they're updated */
    private fun clearSelf(){
        // All of this runs later on the dispatch thread, which the namespacedModel setter
        // requires.
        invokeLater {
            // Set first so that any refreshNamespacesIfNeeded call during this rebuild skips its
            // own fetch.
            refreshing = true
            // With an invalid client no namespace can be verified, so the delegate is reset to all
            // namespaces before the caches are dropped.
            if (client.valid.not()) {
                setAllNamespaces()
            }
            namespaces.clear()
            nodes.clear()
            clusterRoles.clear()
            persistentVolumes.clear()
            storageClasses.clear()
            if (client.valid) {
                // All namespaces needs no namespace check: a fresh delegate replaces the old one,
                // which drops its cached lists, and the refresh ends at once.
                if (isAllNamespaces()) {
                    setAllNamespaces()
                    refreshing = false
                } else {
                    // A selected namespace must be verified first; refreshing stays true until
                    // resetNamespace clears it.
                    refreshNamespaces(true)
                }
            } else {
                refreshing = false
            }
        }
    }

    /**
     * Fetches the namespace list and hands it to resetNamespace. A failed request counts as an
     * empty list, so a selected namespace falls back to all namespaces, and the error is also
     * reported as a notification.
     */
    private fun refreshNamespaces(selfRefreshing: Boolean) {
        namespaces.getValue(
            this,
            { throwable ->
                resetNamespace(emptyList(), selfRefreshing)
                getKubernetesNotifications(project).reportRequestError(throwable)
            }
        ) { list -> resetNamespace(list.items, selfRefreshing) }
    }

    /**
     * selfRefreshing separates the rebuild started by clearSelf, which recreates the delegate even
     * when the selection is unchanged, from a plain list update, which only reacts when the
     * selected namespace vanished. Example: with dev selected and a list of default and
     * kube-system, both modes switch to all namespaces; with dev in the list, only a self refresh
     * installs a new Namespaced delegate for dev.
     */
    private fun resetNamespace(newNamespaces: List<V1Namespace>, selfRefreshing: Boolean) {
        invokeLater {
            // Leaves the delegate alone once this model is disposed, since the callback can arrive
            // late.
            if (isNonethelessDisposed.not()) {
                if (isAllNamespaces()) {
                    if (selfRefreshing) {
                        setAllNamespaces()
                    }
                } else {
                    val currentNamespace = getNamespace()
                    // Namespaces are matched by metadata name only.
                    if (newNamespaces.any { it.metadata.name == currentNamespace }.not()) {
                        setAllNamespaces()
                    } else {
                        if (selfRefreshing) {
                            setNamespaced(currentNamespace)
                        }
                    }
                }
            }
            // Cleared even when the model is disposed, so a self refresh never leaves refreshing
            // stuck at true.
            if (selfRefreshing) {
                refreshing = false
            }
        }
    }

    /**
     * Namespace-list subscriber; must run on the dispatch thread and passes selfRefreshing false,
     * so an unchanged selection keeps its current delegate.
     */
    private fun refreshNamespacesIfNeeded() {
        ApplicationManager.getApplication().assertIsDispatchThread()
        if (refreshing.not()) {
            refreshNamespaces(false)
        }
    }

    /**
     * This and the getters below answer from the current delegate, so their results change after
     * setAllNamespaces or setNamespaced.
     */
    override fun getNamespace(): String {
        return namespacedModel.getNamespace()
    }

    override fun isAllNamespaces(): Boolean {
        return namespacedModel.isAllNamespaces()
    }

    override fun isNamespaced(byNamespace: String): Boolean {
        return namespacedModel.isNamespaced(byNamespace)
    }

    override fun getDeployments() = namespacedModel.getDeployments()

    override fun getStatefulSets() = namespacedModel.getStatefulSets()

    override fun getDaemonSets() = namespacedModel.getDaemonSets()

    override fun getJobs() = namespacedModel.getJobs()

    override fun getCronJobs() = namespacedModel.getCronJobs()

    override fun getPods() = namespacedModel.getPods()

    override fun getRoles() = namespacedModel.getRoles()

    override fun getReplicaSets() = namespacedModel.getReplicaSets()

    override fun getReplicationControllers() = namespacedModel.getReplicationControllers()

    override fun getServices() = namespacedModel.getServices()

    override fun getIngresses() = namespacedModel.getIngresses()

    override fun getConfigMaps() = namespacedModel.getConfigMaps()

    override fun getPersistentVolumeClaims() = namespacedModel.getPersistentVolumeClaims()

    override fun getSecrets() = namespacedModel.getSecrets()

    /**
     * Always installs a new delegate, even if all namespaces was already selected, which disposes
     * the old one and fires namespaceChanged; call only on the dispatch thread.
     */
    fun setAllNamespaces() {
        namespacedModel = AllNamespaces(this) { client }
    }

    /**
     * Like setAllNamespaces but limited to one namespace; the name is not checked against the
     * namespace list here.
     */
    fun setNamespaced(namespace: String) {
        namespacedModel = Namespaced(namespace, this) { client }
    }

    /**
     * Adapts the Unit event to a no-argument callback; the subscription is tied to disposable, and
     * onDisposed is passed through to it.
     */
    fun subscribeNamespaceChanged(disposable: Disposable, onDisposed: () -> Unit = {}, onChanged: () -> Unit) {
        namespaceChanged.subscribe(disposable, onDisposed = onDisposed) { e: Unit -> onChanged() }
    }

    /**
     * Clears the client service, not just this model's caches; must be called on the dispatch
     * thread.
     */
    fun clear() {
        ApplicationManager.getApplication().assertIsDispatchThread()
        client.clear()
    }

    /**
     * Cluster-scoped reads pass only the resource name; each delivers its result as a String
     * through onSuccess, and is cancelled if disposable is disposed first.
     */
    fun readNamespace(namespace: V1Namespace, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readNamespace(namespace.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readNode(node: V1Node, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readNode(node.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readClusterRole(clusterRole: V1ClusterRole, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readClusterRole(clusterRole.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readPersistentVolume(persistentVolume: V1PersistentVolume, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readPersistentVolume(persistentVolume.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readStorageClass(storageClass: V1StorageClass, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readStorageClass(storageClass.metadata.name, onFailureExecution, onSuccessExecution) }

    /**
     * Namespaced reads take the namespace from the resource's own metadata, not from the currently
     * selected namespace.
     */
    fun readDeployment(deployment: V1Deployment, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readDeployment(deployment.metadata.namespace, deployment.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readStatefulSet(statefulSet: V1StatefulSet, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readStatefulSet(statefulSet.metadata.namespace, statefulSet.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readDaemonSet(daemonSet: V1DaemonSet, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readDaemonSet(daemonSet.metadata.namespace, daemonSet.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readJob(job: V1Job, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readJob(job.metadata.namespace, job.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readCronJob(cronJob: V1beta1CronJob, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readCronJob(cronJob.metadata.namespace, cronJob.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readPod(pod: V1Pod, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readPod(pod.metadata.namespace, pod.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readRole(role: V1Role, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readRole(role.metadata.namespace, role.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readReplicaSet(replicaSet: V1ReplicaSet, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readReplicaSet(replicaSet.metadata.namespace, replicaSet.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readReplicationController(replicationController: V1ReplicationController, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readReplicationController(replicationController.metadata.namespace, replicationController.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readService(service: V1Service, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readService(service.metadata.namespace, service.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readIngress(ingress: NetworkingV1beta1Ingress, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readIngress(ingress.metadata.namespace, ingress.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readConfigMap(configMap: V1ConfigMap, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readConfigMap(configMap.metadata.namespace, configMap.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readPersistentVolumeClaim(persistentVolumeClaim: V1PersistentVolumeClaim, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readPersistentVolumeClaim(persistentVolumeClaim.metadata.namespace, persistentVolumeClaim.metadata.name, onFailureExecution, onSuccessExecution) }

    fun readSecret(secret: V1Secret, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.readSecret(secret.metadata.namespace, secret.metadata.name, onFailureExecution, onSuccessExecution) }

    /**
     * Same execute path as the reads but delivers an InputStream; sinceSeconds is handed to the
     * client unchanged, null included.
     */
    fun streamPodLog(pod: V1Pod, container: String, sinceSeconds: Int?, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (InputStream) -> Unit) =
        execute(disposable, onFailure, onSuccess) { onFailureExecution, onSuccessExecution -> client.streamPodLog(pod.metadata.namespace, pod.metadata.name, container, sinceSeconds, onFailureExecution, onSuccessExecution) }

    /**
     * These accessors report client state directly, without caching in this model.
     */
    fun getCluster(): String? {
        return client.cluster
    }

    fun getValid(): Boolean = client.valid

    fun getErrorMessage(): String? = client.errorMessage

    fun getConfigured(): Boolean {
        return client.configured
    }

    /**
     * computable starts the request with the Call's callbacks and returns a function that cancels
     * it. The Call is registered under disposable before the request starts, so disposing the
     * caller cancels it and suppresses its callbacks. An exception thrown synchronously by
     * computable is reported like a failed request.
     */
    private fun <T> execute(disposable: Disposable, onFailure: (Throwable) -> Unit, onSuccess: (T) -> Unit, computable: ((Throwable) -> Unit, (T) -> Unit) -> (() -> Unit)) {
        val call = Call<T>(onFailure, onSuccess)
        Disposer.register(disposable, call)
        // Skips starting the request when the Call is already marked disposed.
        if (call.disposed.get().not()) {
            try {
                call.cancelable.set(computable(call::onFailureComputation, call::onSuccessComputation))
            } catch (t: Throwable) {
                call.onFailureComputation(t)
            }
        }
    }

    /**
     * Guards one request: whichever of success, failure or disposal comes first wins, so the user
     * callbacks run at most once and never after disposal.
     */
    private class Call<T>(private val onFailure: (Throwable) -> Unit, private val onSuccess: (T) -> Unit) : Disposable {

        /**
         * Set by dispose or by the first completion; once true, finish ignores any later result.
         */
        val disposed = AtomicBoolean()
        /**
         * Cancel function returned by computable; null before the request starts and after it
         * completes or is cancelled.
         */
        val cancelable = AtomicReference<(() -> Unit)?>()

        override fun dispose() {
            disposed.set(true)
            // getAndSet hands the cancel function to one caller only, so it runs at most once even
            // if dispose is called again.
            val andSet = cancelable.getAndSet(null)
            andSet?.invoke()
        }

        fun execute(computable: ((Throwable) -> Unit, (T) -> Unit) -> (() -> Unit)) {
            if (disposed.get().not()) {
                try {
                    cancelable.set(computable(this::onFailureComputation, this::onSuccessComputation))
                } catch (t: Throwable) {
                    onFailureComputation(t)
                }
            }
        }

        fun onFailureComputation(t: Throwable) {
            finish { onFailure(t) }
            // Logged even when the failure callback was suppressed because the call had already
            // finished or been disposed.
            LOG.debug(t)
        }

        fun onSuccessComputation(value: T) = finish { onSuccess(value) }

        private fun finish(onFinished: () -> Unit) {
            cancelable.set(null) // allow freeing the reference, the computation is done anyway
            // Only the first completion passes; after disposal or an earlier result nothing more
            // is delivered. Disposing here unregisters the Call from its parent, and because
            // cancelable was just cleared, dispose runs no cancel function.
            if (disposed.compareAndSet(false, true)) {
                Disposer.dispose(this)
                onFinished()
            }
        }
    }
}
