/*
 * Exposes one set of cached Kubernetes resource lists that either covers a single namespace or
 * spans the whole cluster. Each list is a KubernetesCachedValue whose loader lambda receives
 * failure and success callbacks and hands them, unchanged, to a matching call on the client API
 * provider. Namespaced sends its namespace to the listNamespaced calls, while AllNamespaces uses
 * the ForAllNamespaces calls instead. Both classes extend
 * KubernetesDefaultClientNamespacedApiModelBase with a parent Disposable and pass themselves as
 * the first argument of every cached value. The client comes from the getClient lambda each time a
 * loader body runs, not once at construction.
 */
package com.intellij.kubernetes.client.model

import com.intellij.kubernetes.client.api.KubernetesDefaultClientApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.Disposable

import io.kubernetes.client.models.NetworkingV1beta1IngressList
import io.kubernetes.client.models.V1ConfigMapList
import io.kubernetes.client.models.V1DaemonSetList
import io.kubernetes.client.models.V1DeploymentList
import io.kubernetes.client.models.V1JobList
import io.kubernetes.client.models.V1PersistentVolumeClaimList
import io.kubernetes.client.models.V1PodList
import io.kubernetes.client.models.V1ReplicaSetList
import io.kubernetes.client.models.V1ReplicationControllerList
import io.kubernetes.client.models.V1RoleList
import io.kubernetes.client.models.V1SecretList
import io.kubernetes.client.models.V1ServiceList
import io.kubernetes.client.models.V1StatefulSetList
import io.kubernetes.client.models.V1beta1CronJobList

/**
 * Contract shared by the single-namespace and all-namespaces models, so callers can read resource
 * lists without knowing which scope is active.
 */
internal interface KubernetesDefaultClientNamespacedApiModel {

    /**
     * In Namespaced this is the real namespace name; in AllNamespaces it is a localized label from
     * the bundle, so it should not be sent to the API as a namespace.
     */
    val namespace: String

    /**
     * True only in AllNamespaces; callers can branch on it rather than comparing the namespace
     * text.
     */
    val isAllNamespaces: Boolean

    /**
     * Tells whether this model is bound to exactly the given namespace; AllNamespaces answers
     * false for every input, even its own label.
     */
    fun isNamespaced(byNamespace: String): Boolean

    /**
     * Fourteen cached lists follow, one per resource kind; both implementations override every
     * one, and only the client call inside the loader differs.
     */
    val deployments: KubernetesCachedValue<V1DeploymentList>
    val statefulSets: KubernetesCachedValue<V1StatefulSetList>
    val daemonSets: KubernetesCachedValue<V1DaemonSetList>
    val jobs: KubernetesCachedValue<V1JobList>
    val cronJobs: KubernetesCachedValue<V1beta1CronJobList>
    val pods: KubernetesCachedValue<V1PodList>
    val roles: KubernetesCachedValue<V1RoleList>
    val replicaSets: KubernetesCachedValue<V1ReplicaSetList>
    val replicationControllers: KubernetesCachedValue<V1ReplicationControllerList>
    val services: KubernetesCachedValue<V1ServiceList>
    val ingresses: KubernetesCachedValue<NetworkingV1beta1IngressList>
    val configMaps: KubernetesCachedValue<V1ConfigMapList>
    val persistentVolumeClaims: KubernetesCachedValue<V1PersistentVolumeClaimList>
    val secrets: KubernetesCachedValue<V1SecretList>

    /**
     * Model bound to one namespace, fixed for its lifetime; to change scope a new instance is
     * needed.
     */
    internal class Namespaced(override val namespace: String,
                              parentDisposable: Disposable,
                              getClient: () -> KubernetesDefaultClientApiProvider)
                    : KubernetesDefaultClientNamespacedApiModelBase(parentDisposable) {

        override val isAllNamespaces: Boolean
            get() = false

        // Plain case-sensitive string equality: with namespace "default", "default" gives true
        // while "Default" or "" give false.
        override fun isNamespaced(byNamespace: String) = this.namespace.equals(byNamespace)

                // getClient() is called inside the loader, so a client swapped in after
                // construction is still used; namespace is the constructor value captured by the
                // lambda.
                override val deployments = KubernetesCachedValue<V1DeploymentList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedDeployment(namespace, onFailure, onSuccess)
                }

                override val statefulSets = KubernetesCachedValue<V1StatefulSetList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedStatefulSet(namespace, onFailure, onSuccess)
                }

                override val daemonSets = KubernetesCachedValue<V1DaemonSetList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedDaemonSet(namespace, onFailure, onSuccess)
                }

                override val jobs = KubernetesCachedValue<V1JobList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedJob(namespace, onFailure, onSuccess)
                }

                // Cron jobs come through the v1beta1 model type, so the cached value holds a
                // V1beta1CronJobList rather than a V1 list.
                override val cronJobs = KubernetesCachedValue<V1beta1CronJobList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedCronJob(namespace, onFailure, onSuccess)
                }

                override val pods = KubernetesCachedValue<V1PodList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedPod(namespace, onFailure, onSuccess)
                }

                // Roles are namespaced objects, so this lists only roles inside the namespace and
                // never cluster-wide role types.
                override val roles = KubernetesCachedValue<V1RoleList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedRole(namespace, onFailure, onSuccess)
                }

                override val replicaSets = KubernetesCachedValue<V1ReplicaSetList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedReplicaSet(namespace, onFailure, onSuccess)
                }

                override val replicationControllers = KubernetesCachedValue<V1ReplicationControllerList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedReplicationController(namespace, onFailure, onSuccess)
                }

                override val services = KubernetesCachedValue<V1ServiceList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedService(namespace, onFailure, onSuccess)
                }

                // Ingresses use the networking v1beta1 list type; the client method must return
                // that type for this to compile.
                override val ingresses = KubernetesCachedValue<NetworkingV1beta1IngressList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedIngress(namespace, onFailure, onSuccess)
                }

                override val configMaps = KubernetesCachedValue<V1ConfigMapList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedConfigMap(namespace, onFailure, onSuccess)
                }

                override val persistentVolumeClaims = KubernetesCachedValue<V1PersistentVolumeClaimList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedPersistentVolumeClaim(namespace, onFailure, onSuccess)
                }

                // The last of the fourteen overrides; a new resource kind needs a member in the
                // interface plus one in each of the two classes.
                override val secrets = KubernetesCachedValue<V1SecretList>(this@Namespaced) { onFailure, onSuccess ->
                    getClient().listNamespacedSecret(namespace, onFailure, onSuccess)
                }
    }

    /**
     * Model spanning every namespace; it has no namespace parameter, and each loader calls a
     * ForAllNamespaces method instead.
     */
    internal class AllNamespaces(parentDisposable: Disposable,
                                 getClient: () -> KubernetesDefaultClientApiProvider)
                    : KubernetesDefaultClientNamespacedApiModelBase(parentDisposable) {

        /**
         * The label is held in a companion so the bundle is read once, when the class is first
         * initialized, and every instance shares it.
         */
        private companion object {
            /**
             * Display text only; a bundle change after class init is not picked up, because the
             * value is stored once.
             */
            private val NAMESPACE: String = KubernetesBundle.getText("KubernetesDefaultClientNamespacedApiModel.AllNamespaces.namespace")
        }

        /**
         * Returns the shared label rather than a real namespace, which is why isNamespaced below
         * does not compare against it.
         */
        override val namespace: String
            get() = NAMESPACE

        override val isAllNamespaces: Boolean
            get() = true

        /**
         * Always false, so code that asks whether a namespace is the active one never matches the
         * all-namespaces view.
         */
        override fun isNamespaced(byNamespace: String) = false

                /**
                 * Same loader shape as in Namespaced but with no namespace argument; failure and
                 * success callbacks pass through to the client unchanged.
                 */
                override val deployments = KubernetesCachedValue<V1DeploymentList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listDeploymentForAllNamespaces(onFailure, onSuccess)
                }

                override val statefulSets = KubernetesCachedValue<V1StatefulSetList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listStatefulSetForAllNamespaces(onFailure, onSuccess)
                }

                override val daemonSets = KubernetesCachedValue<V1DaemonSetList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listDaemonSetForAllNamespaces(onFailure, onSuccess)
                }

                override val jobs = KubernetesCachedValue<V1JobList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listJobForAllNamespaces(onFailure, onSuccess)
                }

                override val cronJobs = KubernetesCachedValue<V1beta1CronJobList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listCronJobForAllNamespaces(onFailure, onSuccess)
                }

                /**
                 * Pods across all namespaces can be a large list; the cached value keeps the whole
                 * result under this one member.
                 */
                override val pods = KubernetesCachedValue<V1PodList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listPodForAllNamespaces(onFailure, onSuccess)
                }

                override val roles = KubernetesCachedValue<V1RoleList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listRoleForAllNamespaces(onFailure, onSuccess)
                }

                override val replicaSets = KubernetesCachedValue<V1ReplicaSetList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listReplicaSetForAllNamespaces(onFailure, onSuccess)
                }

                override val replicationControllers = KubernetesCachedValue<V1ReplicationControllerList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listReplicationControllerForAllNamespaces(onFailure, onSuccess)
                }

                override val services = KubernetesCachedValue<V1ServiceList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listServiceForAllNamespaces(onFailure, onSuccess)
                }

                override val ingresses = KubernetesCachedValue<NetworkingV1beta1IngressList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listIngressForAllNamespaces(onFailure, onSuccess)
                }

                override val configMaps = KubernetesCachedValue<V1ConfigMapList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listConfigMapForAllNamespaces(onFailure, onSuccess)
                }

                override val persistentVolumeClaims = KubernetesCachedValue<V1PersistentVolumeClaimList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listPersistentVolumeClaimForAllNamespaces(onFailure, onSuccess)
                }

                /**
                 * Final override; the all-namespaces side keeps the same fourteen kinds, in the
                 * same order, as Namespaced.
                 */
                override val secrets = KubernetesCachedValue<V1SecretList>(this@AllNamespaces) { onFailure, onSuccess ->
                    getClient().listSecretForAllNamespaces(onFailure, onSuccess)
                }
    }

}
