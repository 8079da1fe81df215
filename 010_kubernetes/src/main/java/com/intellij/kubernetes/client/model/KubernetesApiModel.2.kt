/*
 * Keeps one cache per Kubernetes resource list for a project and tracks which namespace those
 * lists are scoped to, so that config changes, refreshes and namespace switches reach the tree.
 * Cluster-wide lists always ask the API provider directly, while namespaced lists go through
 * namespacedApiHelper, which is swapped between a single namespace and all namespaces. On a
 * configuration change or refresh, the code clears the caches, reloads the known namespace names
 * and checks that the current namespace still exists, falling back to the default or to all
 * namespaces. Single-object reads, log streaming and apply all go through execute, whose Call
 * wrapper lets disposal cancel a request and lets at most one callback run. Namespace switches and
 * refresh flow run on the dispatch thread, and the refreshing flag keeps a second namespace reload
 * from starting while one is under way.
 */
package com.intellij.kubernetes.client.model

import com.intellij.kubernetes.client.api.getKubernetesApiProvider
import com.intellij.kubernetes.client.api.getNamespaceOrDefault
import com.intellij.kubernetes.util.KubernetesCachedValueSelfServiced
import com.intellij.kubernetes.util.getMessageBusOrNull
import com.intellij.kubernetes.util.isNonethelessDisposed
import com.intellij.kubernetes.view.notification.getKubernetesNotifications
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.Topic

import io.kubernetes.client.openapi.models.NetworkingV1beta1Ingress
import io.kubernetes.client.openapi.models.NetworkingV1beta1IngressList
import io.kubernetes.client.openapi.models.V1ClusterRole
import io.kubernetes.client.openapi.models.V1ClusterRoleList
import io.kubernetes.client.openapi.models.V1ConfigMap
import io.kubernetes.client.openapi.models.V1ConfigMapList
import io.kubernetes.client.openapi.models.V1DaemonSet
import io.kubernetes.client.openapi.models.V1DaemonSetList
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1DeploymentList
import io.kubernetes.client.openapi.models.V1Job
import io.kubernetes.client.openapi.models.V1JobList
import io.kubernetes.client.openapi.models.V1Namespace
import io.kubernetes.client.openapi.models.V1NamespaceList
import io.kubernetes.client.openapi.models.V1Node
import io.kubernetes.client.openapi.models.V1NodeList
import io.kubernetes.client.openapi.models.V1PersistentVolume
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaim
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaimList
import io.kubernetes.client.openapi.models.V1PersistentVolumeList
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1PodList
import io.kubernetes.client.openapi.models.V1ReplicaSet
import io.kubernetes.client.openapi.models.V1ReplicaSetList
import io.kubernetes.client.openapi.models.V1ReplicationController
import io.kubernetes.client.openapi.models.V1ReplicationControllerList
import io.kubernetes.client.openapi.models.V1Role
import io.kubernetes.client.openapi.models.V1RoleList
import io.kubernetes.client.openapi.models.V1Secret
import io.kubernetes.client.openapi.models.V1SecretList
import io.kubernetes.client.openapi.models.V1Service
import io.kubernetes.client.openapi.models.V1ServiceList
import io.kubernetes.client.openapi.models.V1StatefulSet
import io.kubernetes.client.openapi.models.V1StatefulSetList
import io.kubernetes.client.openapi.models.V1StorageClass
import io.kubernetes.client.openapi.models.V1StorageClassList
import io.kubernetes.client.openapi.models.V1beta1CronJob
import io.kubernetes.client.openapi.models.V1beta1CronJobList

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class KubernetesApiModel(private val project: Project) : Disposable {

  /**
   * Cluster-scoped lists, from here to storageClasses, call the API provider with no namespace, so
   * switching namespaces never changes their content; they are emptied only by
   * clearNonNamespacedValues.
   */
  val namespaces: KubernetesCachedValueSelfServiced<V1NamespaceList> =
    KubernetesCachedValueSelfServiced("Namespaces", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      getKubernetesApiProvider().listNamespaces(onFailure, onSuccess)
    }
  val nodes: KubernetesCachedValueSelfServiced<V1NodeList> =
    KubernetesCachedValueSelfServiced("Nodes", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      getKubernetesApiProvider().listNodes(onFailure, onSuccess)
    }
  val clusterRoles: KubernetesCachedValueSelfServiced<V1ClusterRoleList> =
    KubernetesCachedValueSelfServiced("ClusterRoles", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      getKubernetesApiProvider().listClusterRoles(onFailure, onSuccess)
    }
  val persistentVolumes: KubernetesCachedValueSelfServiced<V1PersistentVolumeList> =
    KubernetesCachedValueSelfServiced("PersistentVolumes", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      getKubernetesApiProvider().listPersistentVolumes(onFailure, onSuccess)
    }
  val storageClasses: KubernetesCachedValueSelfServiced<V1StorageClassList> =
    KubernetesCachedValueSelfServiced("StorageClasses", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      getKubernetesApiProvider().listStorageClasses(onFailure, onSuccess)
    }
  /**
   * Namespaced lists, from here to secrets, call namespacedApiHelper when the fetch runs, not when
   * the cache is built. Whichever helper is installed at that moment decides the scope, so every
   * helper swap must be followed by clearNamespacedValues to drop lists fetched under the old
   * scope.
   */
  val deployments: KubernetesCachedValueSelfServiced<V1DeploymentList> =
    KubernetesCachedValueSelfServiced("Deployments", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listDeployments(onFailure, onSuccess)
    }
  val statefulSets: KubernetesCachedValueSelfServiced<V1StatefulSetList> =
    KubernetesCachedValueSelfServiced("StatefulSets", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listStatefulSets(onFailure, onSuccess)
    }
  val daemonSets: KubernetesCachedValueSelfServiced<V1DaemonSetList> =
    KubernetesCachedValueSelfServiced("DaemonSets", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listDaemonSets(onFailure, onSuccess)
    }
  val jobs: KubernetesCachedValueSelfServiced<V1JobList> =
    KubernetesCachedValueSelfServiced("Jobs", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listJobs(onFailure, onSuccess)
    }
  val cronJobs: KubernetesCachedValueSelfServiced<V1beta1CronJobList> =
    KubernetesCachedValueSelfServiced("CronJobs", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listCronJobs(onFailure, onSuccess)
    }
  val pods: KubernetesCachedValueSelfServiced<V1PodList> =
    KubernetesCachedValueSelfServiced("Pods", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listPods(onFailure, onSuccess)
    }
  val roles: KubernetesCachedValueSelfServiced<V1RoleList> =
    KubernetesCachedValueSelfServiced("Roles", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listRoles(onFailure, onSuccess)
    }
  val replicaSets: KubernetesCachedValueSelfServiced<V1ReplicaSetList> =
    KubernetesCachedValueSelfServiced("ReplicaSets", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listReplicaSets(onFailure, onSuccess)
    }
  val replicationControllers: KubernetesCachedValueSelfServiced<V1ReplicationControllerList> =
    KubernetesCachedValueSelfServiced("ReplicationControllers", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listReplicationControllers(onFailure, onSuccess)
    }
  val services: KubernetesCachedValueSelfServiced<V1ServiceList> =
    KubernetesCachedValueSelfServiced("Services", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listServices(onFailure, onSuccess)
    }
  val ingresses: KubernetesCachedValueSelfServiced<NetworkingV1beta1IngressList> =
    KubernetesCachedValueSelfServiced("Ingresses", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listIngresses(onFailure, onSuccess)
    }
  val configMaps: KubernetesCachedValueSelfServiced<V1ConfigMapList> =
    KubernetesCachedValueSelfServiced("ConfigMaps", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listConfigMaps(onFailure, onSuccess)
    }
  val persistentVolumeClaims: KubernetesCachedValueSelfServiced<V1PersistentVolumeClaimList> =
    KubernetesCachedValueSelfServiced("PersistentVolumeClaims", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listPersistentVolumeClaims(onFailure, onSuccess)
    }
  val secrets: KubernetesCachedValueSelfServiced<V1SecretList> =
    KubernetesCachedValueSelfServiced("Secrets", { project.getMessageBusOrNull() }) { onFailure, onSuccess ->
      namespacedApiHelper.listSecrets(onFailure, onSuccess)
    }
  /**
   * Derived from the namespaces cache rather than fetched on its own. The failure callback is
   * ignored, because computeKnownNamespaces turns a failed namespace listing into an empty list.
   */
  val knownNamespaces: KubernetesCachedValueSelfServiced<List<String>> =
    KubernetesCachedValueSelfServiced("KnownNamespaces", { project.getMessageBusOrNull() }) { _, onSuccess ->
      computeKnownNamespaces(onSuccess)
    }

  /**
   * Starts scoped to the provider's current or default namespace; replaced only through
   * setNamespacedApiHelper.
   */
  private var namespacedApiHelper: KubernetesNamespacedApiHelper = KubernetesNamespacedApiHelper.Namespaced(getNamespaceOrDefault(getKubernetesApiProvider()))
  /**
   * Written on the dispatch thread and read by onNamespacesCleared to skip a redundant namespace
   * reload. Volatile so callers on other threads see the latest value.
   */
  @Volatile
  var refreshing = false
    private set

  /**
   * Registering with the project ties this model's lifetime, and every subscription and Call
   * registered with it, to the project.
   */
  init {
    Disposer.register(project, this)
    subscribeConfigurationChanged(this, ::onConfigurationChanged)
    namespaces.subscribe(this, ::onNamespacesCleared)
  }

  /**
   * Returns a canceler: disposing the inner Call stops both the pending namespaces lookup and
   * delivery of its result. For example, namespaces holding items named default and dev yields the
   * list default, dev; items without metadata or name are dropped.
   */
  private fun computeKnownNamespaces(onSuccess: (List<String>) -> Unit): () -> Unit {
    // a failure to list the namespaces results in an empty list of known namespaces
    val call = Call<V1NamespaceList>({ onSuccess(emptyList()) }, { namespaceList ->
      onSuccess(namespaceList.items.mapNotNull { it.metadata?.name })
    })
    // The Call itself is passed to getValue as the disposable, so the lookup is cancelled by
    // disposing the Call. The compute lambda therefore returns a no-op canceler.
    call.execute { onFailure, onSuccess ->
      namespaces.getValue(call, onFailure, onSuccess)
      {}
    }
    return { Disposer.dispose(call) }
  }

  /**
   * Drops every cached namespaced list, so each one is fetched again under the current helper the
   * next time it is requested.
   */
  private fun clearNamespacedValues() {
    deployments.clear()
    statefulSets.clear()
    daemonSets.clear()
    jobs.clear()
    cronJobs.clear()
    pods.clear()
    roles.clear()
    replicaSets.clear()
    replicationControllers.clear()
    services.clear()
    ingresses.clear()
    configMaps.clear()
    persistentVolumeClaims.clear()
    secrets.clear()
  }

  /**
   * Runs later on the dispatch thread. Examples: an invalid configuration switches to all
   * namespaces and ends refreshing at once. A valid one in all-namespaces mode re-installs that
   * helper, which clears caches and notifies listeners. A valid namespaced one reloads the
   * namespace names and lets resetNamespace end the refresh.
   */
  private fun onConfigurationChanged(initial: Boolean) {
    invokeLater {
      // Set before clearing namespaces so that onNamespacesCleared does not start a second reload
      // while this one runs.
      refreshing = true
      val isValid = valid
      if (!isValid) {
        setAllNamespaces()
      }
      // On the first call after subscribing, nothing is cached yet, so clearing the cluster-wide
      // lists is skipped.
      if (!initial) {
        clearNonNamespacedValues()
      }
      if (isValid) {
        if (isAllNamespaces()) {
          setAllNamespaces()
          refreshing = false
        } else {
          val defaultNamespace = getNamespaceOrDefault(getKubernetesApiProvider())
          // Only on the initial call is the scope moved to the configured default. Later changes
          // keep the user's current namespace if it still exists.
          if (initial && getNamespace() != defaultNamespace) {
            setNamespaced(defaultNamespace)
          }
          // configurationChanged=true makes resetNamespace re-install the current namespace even
          // when it is still valid, and makes it clear refreshing.
          refreshNamespaces(true, false)
        }
      } else {
        refreshing = false
      }
    }
  }

  /**
   * Clears the cluster-wide lists, including namespaces, which in turn empties knownNamespaces via
   * onNamespacesCleared.
   */
  private fun clearNonNamespacedValues() {
    namespaces.clear()
    nodes.clear()
    clusterRoles.clear()
    persistentVolumes.clear()
    storageClasses.clear()
  }

  /**
   * The two flags only decide what resetNamespace forces when the namespace is unchanged, and
   * whether it ends the refresh. Both paths end in resetNamespace, with an empty list on failure.
   */
  private fun refreshNamespaces(configurationChanged: Boolean, selfRefreshing: Boolean) {
    knownNamespaces.getValue(this, { throwable ->
      resetNamespace(emptyList(), configurationChanged, selfRefreshing)
      project.getKubernetesNotifications().reportRequestError(throwable)
      LOG.error(throwable)
    }) { knownNamespaces ->
      resetNamespace(knownNamespaces, configurationChanged, selfRefreshing)
    }
  }

  /**
   * Example: current is dev, names are default and prod, and the default is default, so the scope
   * switches to default. If current already equals the default and is missing, or the default is
   * not listed, the scope becomes all namespaces.
   */
  private fun resetNamespace(newNamespaces: List<String>, configurationChanged: Boolean, selfRefreshing: Boolean) {
    invokeLater {
      // The result may arrive after the project closed, and in all-namespaces mode there is no
      // single namespace to check.
      if (!isNonethelessDisposed(this) && !isAllNamespaces()) {
        val currentNamespace = getNamespace()
        if (!newNamespaces.contains(currentNamespace)) {
          val defaultNamespace = getNamespaceOrDefault(getKubernetesApiProvider())
          if (currentNamespace != defaultNamespace && newNamespaces.contains(defaultNamespace)) {
            setNamespaced(defaultNamespace)
          } else {
            setAllNamespaces()
          }
        } else if (configurationChanged) {
          // force refresh on configuration change
          setNamespaced(currentNamespace)
        } else if (selfRefreshing) {
          // force refresh on self refresh when still in same namespace
          clearNamespacedValues()
        }
      }
      // refreshing done for configuration change and self refresh
      if (configurationChanged || selfRefreshing) {
        // A plain namespaces reload, with both flags false, leaves refreshing untouched because it
        // never set it.
        refreshing = false
      }
    }
  }

  /**
   * Every scope change goes through here: swap, then clear, then notify. Listeners that reload in
   * response therefore fetch with the new helper into empty caches. Must run on the dispatch
   * thread.
   */
  private fun setNamespacedApiHelper(value: KubernetesNamespacedApiHelper) {
    ApplicationManager.getApplication().assertIsDispatchThread()
    namespacedApiHelper = value
    clearNamespacedValues()
    // Sent synchronously, so listeners have run by the time this returns. Nothing is sent if the
    // project has no message bus.
    project.getMessageBusOrNull()?.syncPublisher(NamespaceChangedListener.TOPIC)?.onNamespaceChanged()
  }

  /**
   * Registered on the namespaces cache in init. Stale known names are always dropped, but a reload
   * is started only when no configuration change or refresh is already doing it and a single
   * namespace is selected.
   */
  private fun onNamespacesCleared() {
    ApplicationManager.getApplication().assertIsDispatchThread()
    knownNamespaces.clear()
    if (!refreshing && !isAllNamespaces()) {
      refreshNamespaces(false, false)
    }
  }

  /**
   * Nothing to release here; Calls and subscriptions registered with this model are disposed
   * through Disposer as its children.
   */
  override fun dispose() {}

  fun getNamespace(): String {
    return namespacedApiHelper.getNamespace()
  }

  fun isAllNamespaces(): Boolean = namespacedApiHelper.isAllNamespaces()

  fun isNamespaced(byNamespace: String): Boolean = namespacedApiHelper.isNamespaced(byNamespace)

  fun setAllNamespaces() = setNamespacedApiHelper(KubernetesNamespacedApiHelper.AllNamespaces)

  fun setNamespaced(namespace: String) = setNamespacedApiHelper(KubernetesNamespacedApiHelper.Namespaced(namespace))

  /**
   * The subscription lasts until disposable is disposed. Without a message bus the call does
   * nothing and onChanged never fires.
   */
  fun subscribeNamespaceChanged(disposable: Disposable, onChanged: () -> Unit) {
    project.getMessageBusOrNull()?.connect(disposable)?.subscribe(NamespaceChangedListener.TOPIC, object : NamespaceChangedListener {
      override fun onNamespaceChanged() = onChanged()
    })
  }

  /**
   * A missing name or metadata makes the !! throw inside the compute lambda, which Call.execute
   * catches and passes to onFailure instead of to the caller.
   */
  fun readNamespace(namespace: V1Namespace, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readNamespace(namespace.metadata!!.name!!, onFailure, onSuccess)
    }
  }

  fun readNode(node: V1Node, disposable: Disposable, onFailure: (Throwable) -> Unit = {}, onSuccess: (String) -> Unit) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readNode(node.metadata!!.name!!, onFailure, onSuccess)
    }
  }

  fun readClusterRole(
    clusterRole: V1ClusterRole,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readClusterRole(clusterRole.metadata!!.name!!, onFailure, onSuccess)
    }
  }

  fun readPersistentVolume(
    persistentVolume: V1PersistentVolume,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readPersistentVolume(persistentVolume.metadata!!.name!!, onFailure, onSuccess)
    }
  }

  fun readStorageClass(
    storageClass: V1StorageClass,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readStorageClass(storageClass.metadata!!.name!!, onFailure, onSuccess)
    }
  }

  /**
   * Namespaced reads, from here to readSecret, take the namespace from the object's own metadata,
   * not from the selected scope, so they work in all-namespaces mode too.
   */
  fun readDeployment(
    deployment: V1Deployment,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readDeployment(
        deployment.metadata!!.namespace!!,
        deployment.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  fun readStatefulSet(
    statefulSet: V1StatefulSet,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readStatefulSet(
        statefulSet.metadata!!.namespace!!,
        statefulSet.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  fun readDaemonSet(
    daemonSet: V1DaemonSet,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readDaemonSet(
        daemonSet.metadata!!.namespace!!,
        daemonSet.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  fun readJob(
    job: V1Job,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readJob(
        job.metadata!!.namespace!!,
        job.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  fun readCronJob(
    cronJob: V1beta1CronJob,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readCronJob(
        cronJob.metadata!!.namespace!!,
        cronJob.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  fun readPod(
    pod: V1Pod,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readPod(
        pod.metadata!!.namespace!!,
        pod.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  fun readRole(
    role: V1Role,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readRole(
        role.metadata!!.namespace!!,
        role.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  fun readReplicaSet(
    replicaSet: V1ReplicaSet,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readReplicaSet(
        replicaSet.metadata!!.namespace!!,
        replicaSet.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  fun readReplicationController(
    replicationController: V1ReplicationController,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readReplicationController(
        replicationController.metadata!!.namespace!!,
        replicationController.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  fun readService(
    service: V1Service,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readService(
        service.metadata!!.namespace!!,
        service.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  fun readIngress(
    ingress: NetworkingV1beta1Ingress,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readIngress(
        ingress.metadata!!.namespace!!,
        ingress.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  fun readConfigMap(
    configMap: V1ConfigMap,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readConfigMap(
        configMap.metadata!!.namespace!!,
        configMap.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  fun readPersistentVolumeClaim(
    persistentVolumeClaim: V1PersistentVolumeClaim,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readPersistentVolumeClaim(
        persistentVolumeClaim.metadata!!.namespace!!,
        persistentVolumeClaim.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  fun readSecret(
    secret: V1Secret,
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (String) -> Unit
  ) {
    execute(disposable, onFailure, onSuccess) { onFailure, onSuccess ->
      getKubernetesApiProvider().readSecret(
        secret.metadata!!.namespace!!,
        secret.metadata!!.name!!,
        onFailure,
        onSuccess)
    }
  }

  /**
   * execute needs a one-argument success callback, so the no-argument onSuccess is wrapped to
   * accept Unit and the provider's completion passes Unit back in.
   */
  fun streamPodLog(
    pod: V1Pod,
    container: String,
    disposable: Disposable,
    onOutput: (String) -> Unit,
    onError: (String) -> Unit,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: () -> Unit = {}
  ) {
    val onSuccessWrapped: (Unit) -> Unit = { onSuccess() }
    execute(disposable, onFailure, onSuccessWrapped) { onFailure, onSuccess ->
      getKubernetesApiProvider().streamPodLog(
        pod.metadata!!.namespace!!,
        pod.metadata!!.name!!,
        container,
        onOutput,
        onError,
        onFailure,
        { onSuccess(Unit) })
    }
  }

  /**
   * The file is passed by absolute path. As with streaming, disposing disposable runs the
   * provider's canceler and suppresses any later onFailure or onSuccess.
   */
  fun apply(
    file: File,
    disposable: Disposable,
    onCommandLine: (String) -> Unit,
    onOutput: (String) -> Unit,
    onError: (String) -> Unit,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: () -> Unit = {}
  ) {
    val onSuccessWrapper: (Unit) -> Unit = { onSuccess() }
    execute(disposable, onFailure, onSuccessWrapper) { onFailure, onSuccess ->
      getKubernetesApiProvider().apply(
        file.absolutePath,
        onCommandLine,
        onOutput,
        onError,
        onFailure,
        { onSuccess(Unit) })
    }
  }

  /**
   * Self refresh: cluster-wide lists are always cleared. In all-namespaces mode, namespaced lists
   * are cleared at once. Otherwise resetNamespace either switches scope or, with
   * selfRefreshing=true, clears them while keeping the same namespace, so no namespace-changed
   * event is sent.
   */
  internal fun refresh() {
    invokeLater {
      refreshing = true
      clearNonNamespacedValues()
      if (isAllNamespaces()) {
        clearNamespacedValues()
        refreshing = false
      } else {
        refreshNamespaces(false, true)
      }
    }
  }

  /**
   * These properties read the provider on every access and cache nothing, so they reflect the
   * latest configuration.
   */
  val context: String?
    get() = getKubernetesApiProvider().context

  val valid: Boolean
    get() = getKubernetesApiProvider().valid

  val errorMessage: String?
    get() = getKubernetesApiProvider().errorMessage

  val configured: Boolean
    get() = getKubernetesApiProvider().configured

  fun subscribeConfigurationChanged(disposable: Disposable, onChanged: (Boolean) -> Unit) {
    getKubernetesApiProvider().subscribeConfigurationChanged(disposable, onChanged)
  }

  /**
   * Marks a refresh before the provider reloads its state. Only refresh, onConfigurationChanged
   * and resetNamespace set refreshing back to false. Must run on the dispatch thread.
   */
  fun refreshConfiguration() {
    ApplicationManager.getApplication().assertIsDispatchThread()
    refreshing = true
    getKubernetesApiProvider().clear()
    getKubernetesApiProvider().fillState()
  }

  /**
   * Registers the Call with the caller's disposable before starting it, so disposing the caller
   * cancels the request and guarantees neither callback fires afterwards.
   */
  private inline fun <T> execute(
    disposable: Disposable,
    noinline onFailure: (Throwable) -> Unit,
    noinline onSuccess: (T) -> Unit,
    compute: (onFailure: (Throwable) -> Unit, onSuccess: (T) -> Unit) -> (() -> Unit)
  ) {
    // A Call needs no lock to tell which outcome wins: after disposal or completion, any later
    // result is ignored.
    val call = Call(onFailure, onSuccess)
    Disposer.register(disposable, call)
    call.execute(compute)
  }

  private class Call<T>(private val onFailure: (Throwable) -> Unit, private val onSuccess: (T) -> Unit) : Disposable {
    /**
     * True once the Call has completed or been disposed; a compareAndSet in finish makes sure only
     * one outcome is delivered.
     */
    val disposed = AtomicBoolean()
    /**
     * Holds the canceler returned by compute while the request is pending. It is nulled on
     * completion so that self-disposal does not cancel a finished request.
     */
    val cancelable = AtomicReference<(() -> Unit)?>()

    /**
     * getAndSet lets the canceler run at most once, even if dispose races with finish.
     */
    override fun dispose() {
      disposed.set(true)
      cancelable.getAndSet(null)?.invoke()
    }

    /**
     * A Call that was already disposed never starts. Exceptions thrown by compute itself, such as
     * a failed !! on metadata, go to onFailure like an asynchronous error.
     */
    inline fun execute(compute: (onFailure: (Throwable) -> Unit, onSuccess: (T) -> Unit) -> (() -> Unit)) {
      if (disposed.get()) return
      try {
        cancelable.set(compute({ onFailureComputation(it) }, { onSuccessComputation(it) }))
      } catch (ex: Throwable) {
        onFailureComputation(ex)
      }
    }

    /**
     * Logged at debug level only. The caller's onFailure decides whether the user sees the error;
     * refreshNamespaces, for example, reports and logs it.
     */
    fun onFailureComputation(t: Throwable) {
      finish { onFailure(t) }
      LOG.debug(t)
    }

    fun onSuccessComputation(value: T) {
      finish { onSuccess(value) }
    }

    /**
     * Example: a success and a failure both arrive. The first one flips disposed from false to
     * true, disposes the Call (detaching it from its parent) and runs its callback; the second
     * fails compareAndSet and is dropped. The callback never runs after dispose was called from
     * outside.
     */
    private fun finish(onFinished: () -> Unit) {
      cancelable.set(null)
      if (disposed.compareAndSet(false, true)) {
        Disposer.dispose(this)
        onFinished()
      }
    }
  }

  private interface NamespaceChangedListener {

    companion object {
      /**
       * Topic named after the listener's canonical class name; syncPublisher in
       * setNamespacedApiHelper publishes on it and subscribeNamespaceChanged listens to it.
       */
      val TOPIC = Topic.create(NamespaceChangedListener::class.java.canonicalName, NamespaceChangedListener::class.java)
    }

    fun onNamespaceChanged()
  }

  private companion object {
    private val LOG = Logger.getInstance(KubernetesApiModel::class.java)
  }
}
