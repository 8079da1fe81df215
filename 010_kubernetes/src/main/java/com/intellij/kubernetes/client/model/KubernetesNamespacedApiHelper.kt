/*
 * Gives callers one object that lists fourteen kinds of Kubernetes resources, so they need not
 * branch on whether one namespace or every namespace is selected. Each list call in Base forwards
 * to the API provider with the namespace from getNamespaceForRequest, the caller's failure and
 * success callbacks, and returns whatever function the provider hands back. Namespaced supplies
 * its stored name for that argument, while the AllNamespaces singleton supplies null. namespace,
 * isAllNamespaces and isNamespaced let callers ask which scope a helper stands for without issuing
 * a request.
 */
package com.intellij.kubernetes.client.model

import com.intellij.kubernetes.client.api.getKubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.NetworkingV1beta1IngressList
import io.kubernetes.client.openapi.models.V1ConfigMapList
import io.kubernetes.client.openapi.models.V1DaemonSetList
import io.kubernetes.client.openapi.models.V1DeploymentList
import io.kubernetes.client.openapi.models.V1JobList
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaimList
import io.kubernetes.client.openapi.models.V1PodList
import io.kubernetes.client.openapi.models.V1ReplicaSetList
import io.kubernetes.client.openapi.models.V1ReplicationControllerList
import io.kubernetes.client.openapi.models.V1RoleList
import io.kubernetes.client.openapi.models.V1SecretList
import io.kubernetes.client.openapi.models.V1ServiceList
import io.kubernetes.client.openapi.models.V1StatefulSetList
import io.kubernetes.client.openapi.models.V1beta1CronJobList

/**
 * Unifies all listing method calls of a selected namespace scope.
 *
 * For all namespaces, requests are made without a namespace.
 * For a single namespace, the respective namespace name is used.
 */
interface KubernetesNamespacedApiHelper {

  /**
   * For Namespaced this is the real namespace name; for AllNamespaces it is a localized label from
   * the bundle and is never sent in a request.
   */
  val namespace: String

  /**
   * True only for AllNamespaces, false for every Namespaced instance.
   */
  val isAllNamespaces: Boolean

  /**
   * True only when this helper is scoped to exactly the given namespace; the all-namespaces helper
   * answers false for every argument.
   */
  fun isNamespaced(byNamespace: String): Boolean

  /**
   * Each list method takes the failure callback first and the success callback second, and returns
   * the () -> Unit that the provider returns for that request.
   */
  fun listDeployments(onFailure: (Throwable) -> Unit, onSuccess: (V1DeploymentList) -> Unit): () -> Unit
  fun listStatefulSets(onFailure: (Throwable) -> Unit, onSuccess: (V1StatefulSetList) -> Unit): () -> Unit
  fun listDaemonSets(onFailure: (Throwable) -> Unit, onSuccess: (V1DaemonSetList) -> Unit): () -> Unit
  fun listJobs(onFailure: (Throwable) -> Unit, onSuccess: (V1JobList) -> Unit): () -> Unit
  fun listCronJobs(onFailure: (Throwable) -> Unit, onSuccess: (V1beta1CronJobList) -> Unit): () -> Unit
  fun listPods(onFailure: (Throwable) -> Unit, onSuccess: (V1PodList) -> Unit): () -> Unit
  fun listRoles(onFailure: (Throwable) -> Unit, onSuccess: (V1RoleList) -> Unit): () -> Unit
  fun listReplicaSets(onFailure: (Throwable) -> Unit, onSuccess: (V1ReplicaSetList) -> Unit): () -> Unit
  fun listReplicationControllers(onFailure: (Throwable) -> Unit, onSuccess: (V1ReplicationControllerList) -> Unit): () -> Unit
  fun listServices(onFailure: (Throwable) -> Unit, onSuccess: (V1ServiceList) -> Unit): () -> Unit
  fun listIngresses(onFailure: (Throwable) -> Unit, onSuccess: (NetworkingV1beta1IngressList) -> Unit): () -> Unit
  fun listConfigMaps(onFailure: (Throwable) -> Unit, onSuccess: (V1ConfigMapList) -> Unit): () -> Unit
  fun listPersistentVolumeClaims(onFailure: (Throwable) -> Unit, onSuccess: (V1PersistentVolumeClaimList) -> Unit): () -> Unit
  fun listSecrets(onFailure: (Throwable) -> Unit, onSuccess: (V1SecretList) -> Unit): () -> Unit

  /**
   * Every list method here has the same shape: fetch the provider, pass getNamespaceForRequest()
   * and both callbacks through unchanged, and return the provider's result, so subclasses only
   * choose the namespace argument.
   */
  abstract class Base : KubernetesNamespacedApiHelper {

    /**
     * The provider is looked up anew on every call rather than held in a field.
     */
    override fun listDeployments(onFailure: (Throwable) -> Unit, onSuccess: (V1DeploymentList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listDeployments(getNamespaceForRequest(),  onFailure, onSuccess)
    }

    override fun listStatefulSets(onFailure: (Throwable) -> Unit, onSuccess: (V1StatefulSetList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listStatefulSets(getNamespaceForRequest(), onFailure, onSuccess)
    }

    override fun listDaemonSets(onFailure: (Throwable) -> Unit, onSuccess: (V1DaemonSetList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listDaemonSets(getNamespaceForRequest(), onFailure, onSuccess)
    }

    override fun listJobs(onFailure: (Throwable) -> Unit, onSuccess: (V1JobList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listJobs(getNamespaceForRequest(), onFailure, onSuccess)
    }

    override fun listCronJobs(onFailure: (Throwable) -> Unit, onSuccess: (V1beta1CronJobList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listCronJobs(getNamespaceForRequest(), onFailure, onSuccess)
    }

    override fun listPods(onFailure: (Throwable) -> Unit, onSuccess: (V1PodList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listPods(getNamespaceForRequest(), onFailure, onSuccess)
    }

    override fun listRoles(onFailure: (Throwable) -> Unit, onSuccess: (V1RoleList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listRoles(getNamespaceForRequest(), onFailure, onSuccess)
    }

    override fun listReplicaSets(onFailure: (Throwable) -> Unit, onSuccess: (V1ReplicaSetList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listReplicaSets(getNamespaceForRequest(), onFailure, onSuccess)
    }

    override fun listReplicationControllers(onFailure: (Throwable) -> Unit, onSuccess: (V1ReplicationControllerList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listReplicationControllers(getNamespaceForRequest(), onFailure, onSuccess)
    }

    override fun listServices(onFailure: (Throwable) -> Unit, onSuccess: (V1ServiceList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listServices(getNamespaceForRequest(), onFailure, onSuccess)
    }

    override fun listIngresses(onFailure: (Throwable) -> Unit, onSuccess: (NetworkingV1beta1IngressList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listIngresses(getNamespaceForRequest(), onFailure, onSuccess)
    }

    override fun listConfigMaps(onFailure: (Throwable) -> Unit, onSuccess: (V1ConfigMapList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listConfigMaps(getNamespaceForRequest(), onFailure, onSuccess)
    }

    override fun listPersistentVolumeClaims(onFailure: (Throwable) -> Unit, onSuccess: (V1PersistentVolumeClaimList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listPersistentVolumeClaims(getNamespaceForRequest(), onFailure, onSuccess)
    }

    override fun listSecrets(onFailure: (Throwable) -> Unit, onSuccess: (V1SecretList) -> Unit): () -> Unit {
      return getKubernetesApiProvider().listSecrets(getNamespaceForRequest(), onFailure, onSuccess)
    }

    /**
     * A non-null value restricts the request to that namespace; null makes the provider call run
     * without a namespace.
     */
    protected abstract fun getNamespaceForRequest(): String?
  }

  /**
   * Helper bound to one namespace, fixed at construction; a new instance is needed to switch
   * namespaces.
   */
  class Namespaced(override val namespace: String) : Base() {

    override val isAllNamespaces: Boolean
      get() = false

    /**
     * Exact, case-sensitive string equality: Namespaced("dev").isNamespaced("dev") is true, while
     * isNamespaced("Dev") and isNamespaced("prod") are false.
     */
    override fun isNamespaced(byNamespace: String): Boolean = namespace == byNamespace

    /**
     * The same string exposed as namespace is used for requests, so display and query always agree
     * here.
     */
    override fun getNamespaceForRequest(): String? = namespace
  }

  /**
   * Single shared helper for the all-namespaces scope; it has no per-instance state, so one object
   * serves every caller.
   */
  object AllNamespaces : Base() {

    /**
     * Resolved once, when the object is first initialized, so it keeps the text of the locale
     * active at that moment.
     */
    private val NAMESPACE = KubernetesBundle.message("KubernetesNamespacedApiHelper.AllNamespaces.namespace")

    override val namespace: String
      get() = NAMESPACE

    override val isAllNamespaces: Boolean
      get() = true

    /**
     * Returns false even when byNamespace equals the NAMESPACE label, so the label cannot be
     * mistaken for a real namespace.
     */
    override fun isNamespaced(byNamespace: String): Boolean = false

    /**
     * Returning null rather than NAMESPACE keeps the localized label out of every request.
     */
    override fun getNamespaceForRequest(): String? = null
  }
}
