/*
 * Describes each Kubernetes resource type as a KubernetesEntity: its kind, display names, model
 * and list classes, REST path prefix and whether it lives in a namespace. The companion builds the
 * standard entries and a Telepresence entry, and createCustomResource builds entries for custom
 * resource definitions on demand. Every construction passes through the init block, which records
 * the entity in a shared kind-keyed map that findByKind reads. Standard entries derive their kind
 * and resource names from the display strings and hand a mapper factory to
 * KubernetesResourceMapper. Callers then turn an entity into request path segments with
 * apiPathSegments, optionally scoped to a namespace or switched to a watch.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.telepresence.TelepresenceObject
import com.intellij.kubernetes.telepresence.TelepresenceObjectList
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesClusterRoleMapper
import com.intellij.kubernetes.view.mappers.KubernetesConfigMapMapper
import com.intellij.kubernetes.view.mappers.KubernetesCronJobMapper
import com.intellij.kubernetes.view.mappers.KubernetesCustomResourceDefinitionMapper
import com.intellij.kubernetes.view.mappers.KubernetesDaemonSetMapper
import com.intellij.kubernetes.view.mappers.KubernetesDeploymentMapper
import com.intellij.kubernetes.view.mappers.KubernetesEventMapper
import com.intellij.kubernetes.view.mappers.KubernetesIngressMapper
import com.intellij.kubernetes.view.mappers.KubernetesJobMapper
import com.intellij.kubernetes.view.mappers.KubernetesNamespaceMapper
import com.intellij.kubernetes.view.mappers.KubernetesNodeMapper
import com.intellij.kubernetes.view.mappers.KubernetesPersistentVolumeClaimMapper
import com.intellij.kubernetes.view.mappers.KubernetesPersistentVolumeMapper
import com.intellij.kubernetes.view.mappers.KubernetesPodMapper
import com.intellij.kubernetes.view.mappers.KubernetesReplicaSetMapper
import com.intellij.kubernetes.view.mappers.KubernetesReplicationControllerMapper
import com.intellij.kubernetes.view.mappers.KubernetesRoleMapper
import com.intellij.kubernetes.view.mappers.KubernetesSecretMapper
import com.intellij.kubernetes.view.mappers.KubernetesServiceMapper
import com.intellij.kubernetes.view.mappers.KubernetesStatefulSetMapper
import com.intellij.kubernetes.view.mappers.KubernetesStorageClassMapper
import com.intellij.kubernetes.telepresence.TelepresenceResourceMapper
import com.intellij.kubernetes.api.crd.KubernetesCustomResource
import com.intellij.kubernetes.api.crd.KubernetesCustomResourceList
import com.intellij.openapi.util.text.Strings
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.CoreV1Event
import io.kubernetes.client.openapi.models.CoreV1EventList
import io.kubernetes.client.openapi.models.V1ClusterRole
import io.kubernetes.client.openapi.models.V1ClusterRoleList
import io.kubernetes.client.openapi.models.V1ConfigMap
import io.kubernetes.client.openapi.models.V1ConfigMapList
import io.kubernetes.client.openapi.models.V1CronJob
import io.kubernetes.client.openapi.models.V1CronJobList
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionList
import io.kubernetes.client.openapi.models.V1DaemonSet
import io.kubernetes.client.openapi.models.V1DaemonSetList
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1DeploymentList
import io.kubernetes.client.openapi.models.V1Ingress
import io.kubernetes.client.openapi.models.V1IngressList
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
import java.util.Objects
import kotlin.reflect.KClass

/**
 * The constructor is private, so instances come only from createStandard, createCustomResource and
 * the Telepresence field. kind is the registry key. For standard entries, resource and resources
 * are the lowercased singular and plural names used in paths, while displayableKind and
 * displayableKinds are the spaced forms shown to users.
 */
class KubernetesEntity<T : KubernetesObject, L : KubernetesListObject> private constructor(
  val kind: String,
  val displayableKind: String,
  val resource: String,
  val type: KClass<T>,
  val displayableKinds: String,
  val resources: String,
  val listType: KClass<L>,
  val apiPathSegments: List<String>,
  val isNamespaced: Boolean) {

  init {
    // every created entity is registered by kind so that findByKind can resolve it; a custom entity
    // never replaces a standard one of the same kind
    val registered = entities[kind]
    // Example: a custom resource of kind "Pod" finds the standard Pod whose type is V1Pod, so the
    // map keeps the standard one. A second custom "Widget" replaces an earlier custom "Widget",
    // because the stored type is KubernetesCustomResource. The Telepresence entry is not of that
    // type, so no custom entity can displace it either.
    if (registered == null || registered.type == KubernetesCustomResource::class) entities[kind] = this
  }

  /**
   * Builds the path as: the base segments, then "watch" when watch is true, then "namespaces" and
   * the namespace only when the entity is namespaced and a namespace is given, and finally the
   * plural resource name.
   */
  fun apiPathSegments(namespace: String?, watch: Boolean = false): Sequence<String> {
    // Example: Ingress.apiPathSegments("default", true) yields apis, networking.k8s.io, v1, watch,
    // namespaces, default, ingresses. With a null namespace the namespace pair is dropped and the
    // path spans all namespaces. For a non-namespaced entity such as Node, the namespace argument
    // is ignored.
    return (apiPathSegments.asSequence()
      + (watch.takeIf { it }?.let { sequenceOf("watch") } ?: emptySequence())
      + (isNamespaced.takeIf { it }
      ?.takeIf { namespace != null }
      ?.let { sequenceOf("namespaces", namespace!!) }
      ?: emptySequence())
      + resources)
  }

  /**
   * Identity rests on kind, type, resource and isNamespaced only. Display strings, list type,
   * plural name and path segments do not take part, so two custom entities that differ only in API
   * version compare equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as KubernetesEntity<*, *>
    return kind == other.kind
      && type == other.type
      && resource == other.resource
      && isNamespaced == other.isNamespaced
  }

  /**
   * Hashes exactly the fields that equals compares, which keeps the two consistent for use as map
   * or set keys.
   */
  override fun hashCode(): Int {
    return Objects.hash(kind, type, resource, isNamespaced)
  }

  /**
   * Lists every field except apiPathSegments, one per line after the first.
   */
  override fun toString(): String {
    return """KubernetesEntity(kind='$kind',
            | displayableKind='$displayableKind', 
            | resource='$resource', 
            | type=$type, 
            | displayableKinds='$displayableKinds', 
            | resources='$resources', 
            | listType=$listType, 
            | isNamespaced=$isNamespaced)
      """.trimMargin()
  }

  /**
   * entities must stay declared before the entity fields. Companion properties initialize in
   * textual order, and each field's constructor runs the init block that writes into that map, so
   * it has to exist first.
   */
  companion object {

    /**
     * Registry filled from the init block of every instance, standard or custom, keyed by kind
     * only. A later custom entity with the same kind replaces an earlier custom one, but a custom
     * resource whose kind equals a standard kind does not shadow it in findByKind. The map is a
     * plain mutable map with no locking.
     */
    private val entities = mutableMapOf<String, KubernetesEntity<*, *>>()

    //region Standard Resources
    @JvmField
    val ClusterRole = createStandard<V1ClusterRole, V1ClusterRoleList>(
      displayableKind = "Cluster Role",
      displayableKinds = "Cluster Roles",
      apiPathSegments = ApisRbacAuthV1Segments,
      isNamespaced = false,
      lazyMapper = { KubernetesClusterRoleMapper })

    /**
     * Uses the defaults of createStandard: the ApiV1PathSegments prefix and namespaced scope. This
     * gives kind "ConfigMap", resource "configmap" and resources "configmaps".
     */
    @JvmField
    val ConfigMap = createStandard<V1ConfigMap, V1ConfigMapList>(
      displayableKind = "Config Map",
      displayableKinds = "Config Maps",
      lazyMapper = { KubernetesConfigMapMapper })

    @JvmField
    val CronJob = createStandard<V1CronJob, V1CronJobList>(
      displayableKind = "Cron Job",
      displayableKinds = "Cron Jobs",
      apiPathSegments = ApisBatchIOPathSegments,
      lazyMapper = { KubernetesCronJobMapper })

    /**
     * Cluster-scoped, so apiPathSegments never inserts a namespace for it. Its entries describe
     * the definitions that createCustomResource turns into new entities.
     */
    @JvmField
    val CustomResourceDefinition = createStandard<V1CustomResourceDefinition, V1CustomResourceDefinitionList>(
      displayableKind = "Custom Resource Definition",
      displayableKinds = "Custom Resource Definitions",
      apiPathSegments = ApisExtensionsIOPathSegments,
      isNamespaced = false,
      lazyMapper = { KubernetesCustomResourceDefinitionMapper })

    @JvmField
    val DaemonSet = createStandard<V1DaemonSet, V1DaemonSetList>(
      displayableKind = "Daemon Set",
      displayableKinds = "Daemon Sets",
      apiPathSegments = ApisAppsPathSegments,
      lazyMapper = { KubernetesDaemonSetMapper })

    @JvmField
    val Deployment = createStandard<V1Deployment, V1DeploymentList>(
      displayableKind = "Deployment",
      displayableKinds = "Deployments",
      apiPathSegments = ApisAppsPathSegments,
      lazyMapper = { KubernetesDeploymentMapper })

    /**
     * Display strings are capitalized here, so the kind becomes "Event".
     */
    @JvmField
    val Event = createStandard<CoreV1Event, CoreV1EventList>(
      displayableKind = "Event",
      displayableKinds = "Events",
      lazyMapper = { KubernetesEventMapper })

    @JvmField
    val Namespace = createStandard<V1Namespace, V1NamespaceList>(
      displayableKind = "Namespace",
      displayableKinds = "Namespaces",
      isNamespaced = false,
      lazyMapper = { KubernetesNamespaceMapper })

    /**
     * The only standard entry with an inline path, instead of one of the shared segment lists.
     */
    @JvmField
    val Ingress = createStandard<V1Ingress, V1IngressList>(
      displayableKind = "Ingress",
      displayableKinds = "Ingresses",
      apiPathSegments = listOf("apis", "networking.k8s.io", "v1"),
      lazyMapper = { KubernetesIngressMapper })

    @JvmField
    val Job = createStandard<V1Job, V1JobList>(
      displayableKind = "Job",
      displayableKinds = "Jobs",
      apiPathSegments = ApisBatchIOPathSegments,
      lazyMapper = { KubernetesJobMapper })

    @JvmField
    val Node = createStandard<V1Node, V1NodeList>(
      displayableKind = "Node",
      displayableKinds = "Nodes",
      isNamespaced = false,
      lazyMapper = { KubernetesNodeMapper })

    /**
     * Cluster-scoped, unlike PersistentVolumeClaim below, which keeps the namespaced default.
     */
    @JvmField
    val PersistentVolume = createStandard<V1PersistentVolume, V1PersistentVolumeList>(
      displayableKind = "Persistent Volume",
      displayableKinds = "Persistent Volumes",
      isNamespaced = false,
      lazyMapper = { KubernetesPersistentVolumeMapper })

    @JvmField
    val PersistentVolumeClaim = createStandard<V1PersistentVolumeClaim, V1PersistentVolumeClaimList>(
      displayableKind = "Persistent Volume Claim",
      displayableKinds = "Persistent Volume Claims",
      lazyMapper = { KubernetesPersistentVolumeClaimMapper })

    @JvmField
    val Pod = createStandard<V1Pod, V1PodList>(
      displayableKind = "Pod",
      displayableKinds = "Pods",
      lazyMapper = { KubernetesPodMapper })

    @JvmField
    val ReplicationController = createStandard<V1ReplicationController, V1ReplicationControllerList>(
      displayableKind = "Replication Controller",
      displayableKinds = "Replication Controllers",
      lazyMapper = { KubernetesReplicationControllerMapper })

    @JvmField
    val ReplicaSet = createStandard<V1ReplicaSet, V1ReplicaSetList>(
      displayableKind = "Replica Set",
      displayableKinds = "Replica Sets",
      apiPathSegments = ApisAppsPathSegments,
      lazyMapper = { KubernetesReplicaSetMapper })

    @JvmField
    val Role = createStandard<V1Role, V1RoleList>(
      displayableKind = "Role",
      displayableKinds = "Roles",
      apiPathSegments = ApisRbacAuthV1Segments,
      lazyMapper = { KubernetesRoleMapper })

    /**
     * The field is named Secrets, but the kind is taken from displayableKind, so
     * findByKind("Secret") returns it.
     */
    @JvmField
    val Secrets = createStandard<V1Secret, V1SecretList>(
      displayableKind = "Secret",
      displayableKinds = "Secrets",
      lazyMapper = { KubernetesSecretMapper })

    @JvmField
    val Service = createStandard<V1Service, V1ServiceList>(
      displayableKind = "Service",
      displayableKinds = "Services",
      lazyMapper = { KubernetesServiceMapper })

    @JvmField
    val StatefulSet = createStandard<V1StatefulSet, V1StatefulSetList>(
      displayableKind = "Stateful Set",
      displayableKinds = "Stateful Sets",
      apiPathSegments = ApisAppsPathSegments,
      lazyMapper = { KubernetesStatefulSetMapper })

    /**
     * The plural is derived by removing the space from "Storage Classes" and lowercasing it,
     * giving resources "storageclasses" and kind "StorageClass".
     */
    @JvmField
    val StorageClass = createStandard<V1StorageClass, V1StorageClassList>(
      displayableKind = "Storage Class",
      displayableKinds = "Storage Classes",
      apiPathSegments = ApisStorageV1Segments,
      isNamespaced = false,
      lazyMapper = { KubernetesStorageClassMapper })
    //endregion

    //region custom resources
    @JvmStatic
    fun createCustomResource(definition: V1CustomResourceDefinition, isNamespaced: Boolean): KubernetesEntity<KubernetesCustomResource, KubernetesCustomResourceList> {
      // The kind and names come from the definition's spec. The namespaced flag is taken from the
      // parameter rather than read from the definition.
      val spec = definition.spec
      val names = spec.names
      val kind = names.kind
      // When the definition gives no singular name, the lowercased kind stands in, so kind
      // "Widget" gives "widget".
      val singular = names.singular ?: kind.lowercase()
      // Example: singular "widget" and group "example.com" give resource "widget.example.com",
      // which keeps same-named resources of different groups apart in equals.
      val resource = singular + "." + spec.group
      // The pluralized kind serves only for display. Paths use names.plural from the definition,
      // which is passed as resources below.
      val plural = Strings.pluralize(kind)
      // The resources are listed and watched at the group, the stored (else first) version and the plural of the definition.
      val version = (spec.versions.firstOrNull { it.storage } ?: spec.versions.first()).name
      // Constructing the entity registers it under its kind, replacing any earlier custom entity
      // of that kind but never a standard one. An empty versions list makes first() throw before
      // this point.
      return KubernetesEntity(
        kind = kind,
        displayableKind = kind,
        resource = resource,
        type = KubernetesCustomResource::class,
        displayableKinds = plural,
        resources = names.plural,
        isNamespaced = isNamespaced,
        listType = KubernetesCustomResourceList::class,
        apiPathSegments = listOf("apis", spec.group, version))
    }
    //endregion

    fun findByKind(kind: String): KubernetesEntity<*, *>? {
      // Returns null for a kind that no entity has been constructed for. Keys are kinds without
      // spaces, such as "PersistentVolumeClaim" or "Telepresence.Interception".
      return entities[kind]
    }

    /**
     * The reified T and L supply the model and list classes, so each standard field only states
     * its display names, path prefix, scope and mapper factory. The factory lambda is handed over
     * unchanged rather than invoked here.
     */
    private inline fun <reified T : KubernetesObject, reified L : KubernetesListObject> createStandard(
      displayableKind: String, displayableKinds: String,
      apiPathSegments: List<String> = ApiV1PathSegments,
      isNamespaced: Boolean = true,
      noinline lazyMapper: () -> KubernetesResourceMapper<T, L>): KubernetesEntity<T, L> {

      // Example: "Persistent Volume Claim" gives kind "PersistentVolumeClaim" and resource
      // "persistentvolumeclaim". "Persistent Volume Claims" gives resources
      // "persistentvolumeclaims".
      val kind = displayableKind.replace(" ", "")
      // The constructor's init block puts the entity into the registry before also passes it to
      // KubernetesResourceMapper.registerMapper together with the mapper factory.
      return KubernetesEntity(
        kind = kind,
        type = T::class,
        resource = kind.lowercase(),
        displayableKind = displayableKind,
        displayableKinds = displayableKinds,
        listType = L::class,
        resources = displayableKinds.replace(" ", "").lowercase(),
        isNamespaced = isNamespaced,
        apiPathSegments = apiPathSegments
      )
        .also { KubernetesResourceMapper.registerMapper(it, lazyMapper) }
    }

    //region Telepresence
    @JvmField
    val TelepresenceInterception = KubernetesEntity(
      kind = "Telepresence.Interception",
      type = TelepresenceObject::class,
      resource = "Telepresence",
      displayableKind = "Telepresence Interception",
      displayableKinds = "Telepresence Interceptions",
      listType = TelepresenceObjectList::class,
      resources = "Telepresence",
      isNamespaced = false,
      apiPathSegments = emptyList())
      .also { KubernetesResourceMapper.registerMapper(it) { TelepresenceResourceMapper } }
    //endregion

  }

}
