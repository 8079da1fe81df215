package com.intellij.kubernetes.client.api

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.RecomputableValue
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import com.intellij.ultimate.PluginVerifier
import com.squareup.okhttp.Address
import com.squareup.okhttp.Call
import com.squareup.okhttp.Callback
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response

import io.kubernetes.client.ApiCallback
import io.kubernetes.client.ApiClient
import io.kubernetes.client.ApiException
import io.kubernetes.client.Configuration
import io.kubernetes.client.apis.AppsV1Api
import io.kubernetes.client.apis.BatchV1Api
import io.kubernetes.client.apis.BatchV1beta1Api
import io.kubernetes.client.apis.CoreV1Api
import io.kubernetes.client.apis.NetworkingV1beta1Api
import io.kubernetes.client.apis.RbacAuthorizationV1Api
import io.kubernetes.client.apis.StorageV1Api
import io.kubernetes.client.models.NetworkingV1beta1IngressList
import io.kubernetes.client.models.V1ClusterRoleList
import io.kubernetes.client.models.V1ConfigMapList
import io.kubernetes.client.models.V1DaemonSetList
import io.kubernetes.client.models.V1DeploymentList
import io.kubernetes.client.models.V1JobList
import io.kubernetes.client.models.V1NamespaceList
import io.kubernetes.client.models.V1NodeList
import io.kubernetes.client.models.V1PersistentVolumeClaimList
import io.kubernetes.client.models.V1PersistentVolumeList
import io.kubernetes.client.models.V1PodList
import io.kubernetes.client.models.V1ReplicaSetList
import io.kubernetes.client.models.V1ReplicationControllerList
import io.kubernetes.client.models.V1RoleList
import io.kubernetes.client.models.V1SecretList
import io.kubernetes.client.models.V1ServiceList
import io.kubernetes.client.models.V1StatefulSetList
import io.kubernetes.client.models.V1StorageClassList
import io.kubernetes.client.models.V1beta1CronJobList
import io.kubernetes.client.util.ClientBuilder
import io.kubernetes.client.util.FilePersister
import io.kubernetes.client.util.KubeConfig

import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * gives asynchronous access to the kubernetes cluster that is configured in the kubeconfig file,
 * using the default [ApiClient] of the kubernetes java client
 */
class KubernetesDefaultClientApiProvider : Disposable {

  /**
   * caches the current configuration state
   * its throwable is rethrown by the methods that delegate to the api client
   */
  private val state: RecomputableValue<State> = RecomputableValue(
    onChanged = { onConfigurationChanged() },
    compute = {
      try {
        // Lookup order matters: a config named by the environment wins over the one in the home
        // directory. Only when both return null does the chain end in NotConfiguredException.
        val cluster = getCluster({ findConfigFromEnv() }) {
          getCluster({ findConfigInHomeDir() }) { throw NotConfiguredException() }
        }
        State(cluster, null, true)
      }
      catch (e: NotConfiguredException) {
        // Having no config at all is reported as not configured rather than as an error, so it is
        // not logged; the exception is still kept so check() rejects calls.
        State(null, e, false)
      }
      catch (e: Exception) {
        LOG.warn(e)
        // Any other failure, such as an unreadable file or a missing server, counts as configured
        // but invalid; getValid() then returns false and getErrorMessage() exposes the cause.
        State(null, e, true)
      }
    })

  /**
   * Exactly one of cluster or throwable is meaningful: a non-null throwable means the api client
   * must not be used, and cluster may be null even when valid if the current context names no
   * cluster.
   */
  private class State(
    val cluster: String?,
    val throwable: Throwable?,
    val configured: Boolean
  )

  init {
    // Runs before registering, so a failed verification leaves nothing registered with the
    // application.
    PluginVerifier.verifyUltimatePlugin()
    // Ties this instance's lifetime to the application, so its subscriptions are disposed at
    // shutdown.
    Disposer.register(ApplicationManager.getApplication(), this)
  }

  /**
   * notifies the subscribers whenever the configuration state changes
   */
  private val configurationChanged = KubernetesSubscriptions<Unit>(this)

  /**
   * Fires with Unit; subscribers learn only that something changed and must query the getters
   * again.
   */
  private fun onConfigurationChanged() = configurationChanged.fireNewValue(Unit)

  /**
   * loads the given kubeconfig file, makes it the default api client and returns the cluster of its current context
   * falls back to [getClusterNext] if no config file is found
   */
  private fun getCluster(findConfig: () -> File?, getClusterNext: () -> String?): String? {
    // Returns early to the next lookup only when no file is found; a found but broken file throws
    // and never falls through to the next location.
    val config = findConfig() ?: return getClusterNext()
    val kubeConfig = FileReader(config).use { KubeConfig.loadKubeConfig(it) }
    // The persister writes refreshed credentials back into the same file that was read.
    kubeConfig.setPersistConfig(FilePersister(config))
    // The file is set so that relative paths inside the kubeconfig, such as certificate files, are
    // resolved against its location.
    kubeConfig.setFile(config)
    // Both null and empty server are rejected before any client is built, so the default api
    // client is never replaced with one that has no server.
    if (kubeConfig.server.isNullOrEmpty()) {
      throw IllegalStateException(KubernetesBundle.getText("KubernetesDefaultClientApiProvider.serverNotDefined.message"))
    }
    // Replaces the process-wide default ApiClient; every later call obtains its client from
    // Configuration, so all requests follow the most recently loaded config.
    Configuration.setDefaultApiClient(ClientBuilder.kubeconfig(kubeConfig).build())
    @Suppress("UNCHECKED_CAST")
    val contexts = kubeConfig.contexts as List<Map<String, Any?>>
    val currentContextName = kubeConfig.currentContext
    @Suppress("UNCHECKED_CAST")
    val currentContext = contexts.firstOrNull { it["name"] == currentContextName }?.get("context") as Map<String, Any?>?
    return currentContext?.get("cluster") as String?
  }

  /**
   * Reading any of these getters may trigger a recomputation that reads the config files and
   * replaces the default api client.
   */
  fun getCluster() = state.getValue().cluster

  fun getValid() = state.getValue().throwable == null

  fun getErrorMessage() = state.getValue().throwable?.message

  fun getConfigured() = state.getValue().configured

  fun subscribeConfigurationChanged(
    disposable: Disposable,
    onDisposed: () -> Unit = {},
    onChanged: () -> Unit) {
    configurationChanged.subscribe(disposable, onDisposed = onDisposed) { onChanged() }
  }

  override fun dispose() {}

  fun clear() {
    // Drops the cached state; the next access recomputes it from the kubeconfig files.
    state.clear()
  }

  /**
   * listNamespace -> read V1NamespaceList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listNamespaceCall]
   */
  fun listNamespace(onFailure: (Throwable) -> Unit, onSuccess: (V1NamespaceList) -> Unit): () -> Unit {
    // The nulls leave all optional list parameters unset, so the full, unfiltered list is
    // returned.
    return execute(onFailure, onSuccess) { CoreV1Api(this).listNamespaceCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readNamespace -> read string
   * this call starts asynchronously
   *
   * @see [CoreV1Api.readNamespaceCall]
   */
  fun readNamespace(name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    // The name is escaped so that characters such as slashes cannot add extra segments to the
    // request path.
    return read(onFailure, onSuccess) { "/api/v1/namespaces/" + escapeString(name) }
  }

  /**
   * listNode -> read V1NodeList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listNodeCall]
   */
  fun listNode(onFailure: (Throwable) -> Unit, onSuccess: (V1NodeList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listNodeCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readNode -> read string
   * this call starts asynchronously
   *
   * @see [CoreV1Api.readNodeCall]
   */
  fun readNode(name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/api/v1/nodes/" + escapeString(name) }
  }

  /**
   * listClusterRole -> read V1ClusterRoleList
   * this call starts asynchronously
   *
   * @see [RbacAuthorizationV1Api.listClusterRoleCall]
   */
  fun listClusterRole(onFailure: (Throwable) -> Unit, onSuccess: (V1ClusterRoleList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { RbacAuthorizationV1Api(this).listClusterRoleCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readClusterRole -> read string
   * this call starts asynchronously
   *
   * @see [RbacAuthorizationV1Api.readClusterRoleCall]
   */
  fun readClusterRole(name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/apis/rbac.authorization.k8s.io/v1/clusterroles/" + escapeString(name) }
  }

  /**
   * listPersistentVolume -> read V1PersistentVolumeList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listPersistentVolumeCall]
   */
  fun listPersistentVolume(
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1PersistentVolumeList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listPersistentVolumeCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readPersistentVolume -> read string
   * this call starts asynchronously
   *
   * @see [CoreV1Api.readPersistentVolumeCall]
   */
  fun readPersistentVolume(name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/api/v1/persistentvolumes/" + escapeString(name) }
  }

  /**
   * listStorageClass -> read V1StorageClassList
   * this call starts asynchronously
   *
   * @see [StorageV1Api.listStorageClassCall]
   */
  fun listStorageClass(
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1StorageClassList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { StorageV1Api(this).listStorageClassCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readStorageClass -> read string
   * this call starts asynchronously
   *
   * @see [StorageV1Api.readStorageClassCall]
   */
  fun readStorageClass(name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/apis/storage.k8s.io/v1/storageclasses/" + escapeString(name) }
  }

  /**
   * listDeploymentForAllNamespaces -> read V1DeploymentList
   * this call starts asynchronously
   *
   * @see [AppsV1Api.listDeploymentForAllNamespacesCall]
   */
  fun listDeploymentForAllNamespaces(
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1DeploymentList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { AppsV1Api(this).listDeploymentForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * listNamespacedDeployment -> read V1DeploymentList
   * this call starts asynchronously
   *
   * @see [AppsV1Api.listNamespacedDeploymentCall]
   */
  fun listNamespacedDeployment(
    namespace: String,
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1DeploymentList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { AppsV1Api(this).listNamespacedDeploymentCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readDeployment -> read string
   * this call starts asynchronously
   *
   * @see [AppsV1Api.readNamespacedDeploymentCall]
   */
  fun readDeployment(namespace: String, name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/apis/apps/v1/namespaces/" + escapeString(namespace) + "/deployments/" + escapeString(name) }
  }

  /**
   * listStatefulSetForAllNamespaces -> read V1StatefulSetList
   * this call starts asynchronously
   *
   * @see [AppsV1Api.listStatefulSetForAllNamespacesCall]
   */
  fun listStatefulSetForAllNamespaces(
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1StatefulSetList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { AppsV1Api(this).listStatefulSetForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * listNamespacedStatefulSet -> read V1StatefulSetList
   * this call starts asynchronously
   *
   * @see [AppsV1Api.listNamespacedStatefulSetCall]
   */
  fun listNamespacedStatefulSet(
    namespace: String,
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1StatefulSetList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { AppsV1Api(this).listNamespacedStatefulSetCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readStatefulSet -> read string
   * this call starts asynchronously
   *
   * @see [AppsV1Api.readNamespacedStatefulSetCall]
   */
  fun readStatefulSet(namespace: String, name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/apis/apps/v1/namespaces/" + escapeString(namespace) + "/statefulsets/" + escapeString(name) }
  }

  /**
   * listDaemonSetForAllNamespaces -> read V1DaemonSetList
   * this call starts asynchronously
   *
   * @see [AppsV1Api.listDaemonSetForAllNamespacesCall]
   */
  fun listDaemonSetForAllNamespaces(
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1DaemonSetList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { AppsV1Api(this).listDaemonSetForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * listNamespacedDaemonSet -> read V1DaemonSetList
   * this call starts asynchronously
   *
   * @see [AppsV1Api.listNamespacedDaemonSetCall]
   */
  fun listNamespacedDaemonSet(
    namespace: String,
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1DaemonSetList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { AppsV1Api(this).listNamespacedDaemonSetCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readDaemonSet -> read string
   * this call starts asynchronously
   *
   * @see [AppsV1Api.readNamespacedDaemonSetCall]
   */
  fun readDaemonSet(namespace: String, name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/apis/apps/v1/namespaces/" + escapeString(namespace) + "/daemonsets/" + escapeString(name) }
  }

  /**
   * listJobForAllNamespaces -> read V1JobList
   * this call starts asynchronously
   *
   * @see [BatchV1Api.listJobForAllNamespacesCall]
   */
  fun listJobForAllNamespaces(
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1JobList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { BatchV1Api(this).listJobForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * listNamespacedJob -> read V1JobList
   * this call starts asynchronously
   *
   * @see [BatchV1Api.listNamespacedJobCall]
   */
  fun listNamespacedJob(namespace: String, onFailure: (Throwable) -> Unit, onSuccess: (V1JobList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { BatchV1Api(this).listNamespacedJobCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readJob -> read string
   * this call starts asynchronously
   *
   * @see [BatchV1Api.readNamespacedJobCall]
   */
  fun readJob(namespace: String, name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/apis/batch/v1/namespaces/" + escapeString(namespace) + "/jobs/" + escapeString(name) }
  }

  /**
   * listCronJobForAllNamespaces -> read V1beta1CronJobList
   * this call starts asynchronously
   *
   * @see [BatchV1beta1Api.listCronJobForAllNamespacesCall]
   */
  fun listCronJobForAllNamespaces(onFailure: (Throwable) -> Unit, onSuccess: (V1beta1CronJobList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { BatchV1beta1Api(this).listCronJobForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }


  /**
   * listNamespacedCronJob -> read V1beta1CronJobList
   * this call starts asynchronously
   *
   * @see [BatchV1beta1Api.listNamespacedCronJobCall]
   */
  fun listNamespacedCronJob(namespace: String, onFailure: (Throwable) -> Unit, onSuccess: (V1beta1CronJobList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { BatchV1beta1Api(this).listNamespacedCronJobCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readCronJob -> read string
   * this call starts asynchronously
   *
   * @see [BatchV1beta1Api.readNamespacedCronJobCall]
   */
  fun readCronJob(namespace: String, name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/apis/batch/v1beta1/namespaces/" + escapeString(namespace) + "/cronjobs/" + escapeString(name) }
  }

  /**
   * listPodForAllNamespaces -> read V1PodList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listPodForAllNamespacesCall]
   */
  fun listPodForAllNamespaces(onFailure: (Throwable) -> Unit, onSuccess: (V1PodList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listPodForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * listNamespacedPod -> read V1PodList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listNamespacedPodCall]
   */
  fun listNamespacedPod(namespace: String, onFailure: (Throwable) -> Unit, onSuccess: (V1PodList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listNamespacedPodCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readPod -> read string
   * this call starts asynchronously
   *
   * @see [CoreV1Api.readNamespacedPodCall]
   */
  fun readPod(namespace: String, name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/api/v1/namespaces/" + escapeString(namespace) + "/pods/" + escapeString(name) }
  }

  /**
   * streamPodLog
   * this call starts asynchronously
   *
   * @see [CoreV1Api.readNamespacedPodLogCall]
   */
  fun streamPodLog(
    namespace: String,
    name: String,
    container: String,
    sinceSeconds: Int?,
    onFailure: (Throwable) -> Unit,
    onSuccess: (InputStream) -> Unit): () -> Unit {
    // The log call is built with follow set to true, so the stream stays open while the pod
    // writes. The raw OkHttp callback is used so the body is handed over as a stream instead of
    // being parsed.
    return execute({ CoreV1Api(this).readNamespacedPodLogCall(name, namespace, container, true, null, null, null, sinceSeconds, null, null, null, null) }) { call ->
      call.enqueue(object : Callback {
        override fun onFailure(request: Request, e: IOException) {
          onFailure.invoke(e)
        }

        override fun onResponse(response: Response) {
          // The response body stream is handed over unread and is not closed here; the receiver
          // owns it. The HTTP status is not checked, so an error response body is delivered as a
          // stream too.
          onSuccess.invoke(response.body().byteStream())
        }
      })
    }
  }

  /**
   * listRoleForAllNamespaces -> read V1RoleList
   * this call starts asynchronously
   *
   * @see [RbacAuthorizationV1Api.listRoleForAllNamespacesCall]
   */
  fun listRoleForAllNamespaces(onFailure: (Throwable) -> Unit, onSuccess: (V1RoleList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { RbacAuthorizationV1Api(this).listRoleForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * listNamespacedRole -> read V1RoleList
   * this call starts asynchronously
   *
   * @see [RbacAuthorizationV1Api.listNamespacedRoleCall]
   */
  fun listNamespacedRole(namespace: String, onFailure: (Throwable) -> Unit, onSuccess: (V1RoleList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { RbacAuthorizationV1Api(this).listNamespacedRoleCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readRole -> read string
   * this call starts asynchronously
   *
   * @see [RbacAuthorizationV1Api.readNamespacedRoleCall]
   */
  fun readRole(namespace: String, name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/apis/rbac.authorization.k8s.io/v1/namespaces/" + escapeString(namespace) + "/roles/" + escapeString(name) }
  }

  /**
   * listReplicaSetForAllNamespaces -> read V1ReplicaSetList
   * this call starts asynchronously
   *
   * @see [AppsV1Api.listReplicaSetForAllNamespacesCall]
   */
  fun listReplicaSetForAllNamespaces(
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1ReplicaSetList) -> Unit
  ): () -> Unit {
    return execute(onFailure, onSuccess) { AppsV1Api(this).listReplicaSetForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * listNamespacedReplicaSet -> read V1ReplicaSetList
   * this call starts asynchronously
   *
   * @see [AppsV1Api.listNamespacedReplicaSetCall]
   */
  fun listNamespacedReplicaSet(
    namespace: String,
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1ReplicaSetList) -> Unit
  ): () -> Unit {
    return execute(onFailure, onSuccess) { AppsV1Api(this).listNamespacedReplicaSetCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readReplicaSet -> read string
   * this call starts asynchronously
   *
   * @see [AppsV1Api.readNamespacedReplicaSetCall]
   */
  fun readReplicaSet(namespace: String, name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/apis/apps/v1/namespaces/" + escapeString(namespace) + "/replicasets/" + escapeString(name) }
  }

  /**
   * listReplicationControllerForAllNamespaces -> read V1ReplicationControllerList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listReplicationControllerForAllNamespacesCall]
   */
  fun listReplicationControllerForAllNamespaces(
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1ReplicationControllerList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listReplicationControllerForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * listNamespacedReplicationController -> read V1ReplicationControllerList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listNamespacedReplicationControllerCall]
   */
  fun listNamespacedReplicationController(
    namespace: String,
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1ReplicationControllerList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listNamespacedReplicationControllerCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readReplicationController -> read string
   * this call starts asynchronously
   *
   * @see [CoreV1Api.readNamespacedReplicationControllerCall]
   */
  fun readReplicationController(namespace: String, name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/api/v1/namespaces/" + escapeString(namespace) + "/replicationcontrollers/" + escapeString(name) }
  }

  /**
   * listServiceForAllNamespaces -> read V1ServiceList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listServiceForAllNamespacesCall]
   */
  fun listServiceForAllNamespaces(onFailure: (Throwable) -> Unit, onSuccess: (V1ServiceList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listServiceForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * listNamespacedService -> read V1ServiceList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listNamespacedServiceCall]
   */
  fun listNamespacedService(namespace: String, onFailure: (Throwable) -> Unit, onSuccess: (V1ServiceList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listNamespacedServiceCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readService -> read string
   * this call starts asynchronously
   *
   * @see [CoreV1Api.readNamespacedServiceCall]
   */
  fun readService(namespace: String, name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/api/v1/namespaces/" + escapeString(namespace) + "/services/" + escapeString(name) }
  }

  /**
   * listIngressForAllNamespaces -> read NetworkingV1beta1IngressList
   * this call starts asynchronously
   *
   * @see [NetworkingV1beta1Api.listIngressForAllNamespacesCall]
   */
  fun listIngressForAllNamespaces(onFailure: (Throwable) -> Unit, onSuccess: (NetworkingV1beta1IngressList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { NetworkingV1beta1Api(this).listIngressForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * listNamespacedIngress -> read NetworkingV1beta1IngressList
   * this call starts asynchronously
   *
   * @see [NetworkingV1beta1Api.listNamespacedIngressCall]
   */
  fun listNamespacedIngress(
    namespace: String,
    onFailure: (Throwable) -> Unit,
    onSuccess: (NetworkingV1beta1IngressList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { NetworkingV1beta1Api(this).listNamespacedIngressCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readIngress -> read string
   * this call starts asynchronously
   *
   * @see [NetworkingV1beta1Api.readNamespacedIngressCall]
   */
  fun readIngress(namespace: String, name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/apis/networking.k8s.io/v1beta1/namespaces/" + escapeString(namespace) + "/ingresses/" + escapeString(name) }
  }

  /**
   * listConfigMapForAllNamespaces -> read V1ConfigMapList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listConfigMapForAllNamespacesCall]
   */
  fun listConfigMapForAllNamespaces(onFailure: (Throwable) -> Unit, onSuccess: (V1ConfigMapList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listConfigMapForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * listNamespacedConfigMap -> read V1ConfigMapList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listNamespacedConfigMapCall]
   */
  fun listNamespacedConfigMap(namespace: String, onFailure: (Throwable) -> Unit, onSuccess: (V1ConfigMapList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listNamespacedConfigMapCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readConfigMap -> read string
   * this call starts asynchronously
   *
   * @see [CoreV1Api.readNamespacedConfigMapCall]
   */
  fun readConfigMap(namespace: String, name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/api/v1/namespaces/" + escapeString(namespace) + "/configmaps/" + escapeString(name) }
  }

  /**
   * listPersistentVolumeClaimForAllNamespaces -> read V1PersistentVolumeClaimList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listPersistentVolumeClaimForAllNamespacesCall]
   */
  fun listPersistentVolumeClaimForAllNamespaces(
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1PersistentVolumeClaimList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listPersistentVolumeClaimForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * listNamespacedPersistentVolumeClaim -> read V1PersistentVolumeClaimList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listNamespacedPersistentVolumeClaimCall]
   */
  fun listNamespacedPersistentVolumeClaim(
    namespace: String,
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1PersistentVolumeClaimList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listNamespacedPersistentVolumeClaimCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readPersistentVolumeClaim -> read string
   * this call starts asynchronously
   *
   * @see [CoreV1Api.readNamespacedPersistentVolumeClaimCall]
   */
  fun readPersistentVolumeClaim(
    namespace: String,
    name: String,
    onFailure: (Throwable) -> Unit,
    onSuccess: (String) -> Unit
  ): () -> Unit {
    return read(onFailure, onSuccess) { "/api/v1/namespaces/" + escapeString(namespace) + "/persistentvolumeclaims/" + escapeString(name) }
  }

  /**
   * listSecretForAllNamespaces -> read V1SecretList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listSecretForAllNamespacesCall]
   */
  fun listSecretForAllNamespaces(onFailure: (Throwable) -> Unit, onSuccess: (V1SecretList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listSecretForAllNamespacesCall(null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * listNamespacedSecret -> read V1SecretList
   * this call starts asynchronously
   *
   * @see [CoreV1Api.listNamespacedSecretCall]
   */
  fun listNamespacedSecret(namespace: String, onFailure: (Throwable) -> Unit, onSuccess: (V1SecretList) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { CoreV1Api(this).listNamespacedSecretCall(namespace, null, null, null, null, null, null, null, null, null, null) }
  }

  /**
   * readSecret -> read string
   * this call starts asynchronously
   *
   * @see [CoreV1Api.readNamespacedSecretCall]
   */
  fun readSecret(namespace: String, name: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit {
    return read(onFailure, onSuccess) { "/api/v1/namespaces/" + escapeString(namespace) + "/secrets/" + escapeString(name) }
  }

  private inline fun <reified T> execute(
    noinline onFailure: (Throwable) -> Unit,
    noinline onSuccess: (T) -> Unit,
    buildCall: ApiClient.() -> Call
  ): () -> Unit {
    return execute(buildCall) { call ->
      executeAsync(call, T::class.java, object : ApiCallback<T> {
        override fun onFailure(e: ApiException, statusCode: Int, responseHeaders: Map<String, List<String>>?) {
          onFailure.invoke(e)
        }

        override fun onSuccess(result: T, statusCode: Int, responseHeaders: Map<String, List<String>>?) {
          onSuccess.invoke(result)
        }

        // Progress events are ignored; only completion is reported to the callers.
        override fun onUploadProgress(bytesWritten: Long, contentLength: Long, done: Boolean) {}

        override fun onDownloadProgress(bytesRead: Long, contentLength: Long, done: Boolean) {}
      })
    }
  }

  private inline fun execute(
    buildCall: ApiClient.() -> Call,
    executeAsync: ApiClient.(Call) -> Unit
  ): () -> Unit {
    // The configuration state is checked first, so a call on an invalid or unconfigured provider
    // throws IllegalStateException before any request is built.
    check()
    // The client is read once and passed to both the builder and the executor, so the call is
    // built and run on the same client even if the default is replaced meanwhile.
    val client = Configuration.getDefaultApiClient()
    val call = buildCall(client)
    // Throws synchronously on bad connection parameters; in that case nothing is enqueued.
    call.check()
    executeAsync(client, call)
    // The returned function cancels the in-flight call; it may be invoked after completion.
    return { call.cancel() }
  }

  /**
   * throws an IllegalStateException wrapping this instance´s throwable when invalid
   */
  private fun check() {
    // The original throwable is wrapped as the cause, and its message is reused so callers see the
    // same text as getErrorMessage().
    state.getValue().throwable?.let { throw IllegalStateException(it.message, it) }
  }

  private inline fun read(
    noinline onFailure: (Throwable) -> Unit,
    noinline onSuccess: (String) -> Unit,
    getPath: ApiClient.() -> String): () -> Unit {
    return execute(onFailure, onSuccess) {
      // The Accept header asks the server for YAML, which is why read results arrive as a String
      // rather than a model; the BearerToken auth name applies the token authentication configured
      // on the client.
      buildCall(
        /* path = */ getPath(),
        /* method = */ "GET",
        /* queryParams = */ emptyList(),
        /* collectionQueryParams = */ emptyList(),
        /* body = */ null,
        /* headerParams = */ mapOf("Accept" to "application/yaml", "Content-Type" to "application/json"),
        /* formParams = */ emptyMap(),
        /* authNames = */ arrayOf("BearerToken"),
        /* progressRequestListener = */ null)
    }
  }

  /**
   * This is a subclass of IllegalStateException, so it must be caught before the generic Exception
   * handler in the state computation, or it would be logged as a failure.
   */
  private class NotConfiguredException : IllegalStateException(KubernetesBundle.getText("KubernetesDefaultClientApiProvider.NotConfiguredException.message"))

  private companion object {
    private val LOG = Logger.getInstance(KubernetesDefaultClientApiProvider::class.java)

    // the kubeconfig lookup of ClientBuilder is private, so it is called reflectively
    private val findConfigFromEnvMethod by lazy { getFindConfigMethod("findConfigFromEnv") }
    /**
     * Resolved lazily and cached, so reflection happens once per process, not on each
     * recomputation of the state.
     */
    private val findConfigInHomeDirMethod by lazy { getFindConfigMethod("findConfigInHomeDir") }

    /**
     * setAccessible is needed because these ClientBuilder methods are private; a missing method
     * throws NoSuchMethodException, which the state computation catches and records as an error.
     */
    private fun getFindConfigMethod(name: String): Method =
      ClientBuilder::class.java.getDeclaredMethod(name).apply { isAccessible = true }

    fun findConfigFromEnv(): File? = callFindConfigMethod { findConfigFromEnvMethod }

    fun findConfigInHomeDir(): File? = callFindConfigMethod { findConfigInHomeDirMethod }

    /**
     * The looked-up methods are static, hence the null receiver; a null result means no config
     * file was found at that location.
     */
    private fun callFindConfigMethod(getFindConfigMethod: () -> Method): File? =
      getFindConfigMethod.invoke().invoke(null) as File?

    private val clientField by lazy { getCallField("client") }
    /**
     * Lazy, so the reflective lookup runs once, and only when the first call is checked.
     */
    private val originalRequestField by lazy { getCallField("originalRequest") }

    private fun getCallField(name: String): Field =
      Call::class.java.getDeclaredField(name).apply { isAccessible = true }

    /**
     * constructing an [Address] throws if the connection parameters of the call are missing or invalid,
     * so the failure surfaces before the call is executed
     */
    fun Call.check() {
      // Reads private fields of the OkHttp Call by reflection, so this depends on the field names
      // "client" and "originalRequest" in the bundled OkHttp version; a rename throws
      // NoSuchFieldException on first use.
      val client = clientField.get(this) as OkHttpClient
      val request = originalRequestField.get(this) as Request
      // The SSL factory, hostname verifier and certificate pinner are passed only for https
      // requests; for plain http they stay null, as OkHttp's own connection setup does.
      val clientHttps = client.takeIf { request.isHttps }
      val sslSocketFactory = clientHttps?.sslSocketFactory
      val hostnameVerifier = clientHttps?.hostnameVerifier
      val certificatePinner = clientHttps?.certificatePinner
      val httpUrl = request.httpUrl()
      // Only the constructor's validation matters; the Address is discarded. Its construction
      // throws for a missing host or an invalid port, so such a call fails here, synchronously,
      // instead of inside the async callback.
      Address(httpUrl.host(), httpUrl.port(), client.dns, client.socketFactory, sslSocketFactory,
              hostnameVerifier, certificatePinner, client.authenticator, client.proxy,
              client.protocols, client.connectionSpecs, client.proxySelector)
    }
  }
}
