/*
 * Describes Kubernetes resource kinds. Each descriptor pairs a client model class and its list
 * class with a kind name, REST resource names, UI labels and whether items belong to a namespace.
 * Built-in kinds are fixed companion fields made by createStandard, which derives the kind and
 * resource names from the UI labels and registers a mapper factory with KubernetesResourceMapper
 * as each field is initialized. The Telepresence descriptor is declared directly and registers its
 * factory the same way. Custom resources are built on demand from a CustomResourceDefinition and
 * get no registration here. Equality and hashing use only the kind, the model class and
 * namespacing.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.telepresence.TelepresenceObject
import com.intellij.kubernetes.telepresence.TelepresenceObjectList
import com.intellij.kubernetes.telepresence.TelepresenceResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesCronJobMapper
import com.intellij.kubernetes.view.mappers.KubernetesClusterRoleMapper
import com.intellij.kubernetes.view.mappers.KubernetesConfigMapMapper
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
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesRoleMapper
import com.intellij.kubernetes.view.mappers.KubernetesSecretMapper
import com.intellij.kubernetes.view.mappers.KubernetesServiceMapper
import com.intellij.kubernetes.view.mappers.KubernetesStatefulSetMapper
import com.intellij.kubernetes.view.mappers.KubernetesStorageClassMapper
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

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.reflect.KClass

/**
 * A resource item in a Kubernetes cluster
 *
 * @param T defines the concrete Kubernetes type of a list item, for example [V1Namespace]
 * @param L defines the concrete Kubernetes type of the list of resource items, for example [V1NamespaceList]
 *
 * @param kind defines an object kind that is referred by the [TypeMeta#getKind()] field of the target object.
 * So far it can only be in form of the resource item's type simple name, for example `Namespace`.
 *
 * @param type defines the concrete Kubernetes type of a list item, for example [V1Namespace]
 *
 * @param resource defines a name to be used in requests to the Kubernetes API server REST endpoint.
 *
 * If it's a standard resource type, then it is the lowercase kind (ex: namespace, pod, deployment).
 *
 * If it's a custom resource, then it is the singular form joined with the API group by a dot.
 *
 * @param listType defines the concrete Kubernetes type of the list of resource items, for example [V1NamespaceList]
 *
 * @param isNamespaced - whether the object does belong to a particular namespace
 *
 * @param displayableKind is a usual name of the resource type used on UI visible to an end user
 */
class KubernetesEntity<T : KubernetesObject, L : KubernetesListObject> private constructor(
    val kind: String,
    val displayableKind: String,
    val resource: String,
    val type: KClass<T>,
    val displayableKinds: String,
    val resources: String,
    val listType: KClass<L>,
    val isNamespaced: Boolean) {

  /**
   * Two descriptors are equal when kind, model class and isNamespaced match; displayable labels,
   * resource names and listType are ignored. For custom resources the model class is always
   * KubernetesCustomResource, so two definitions with the same kind and scope compare equal even
   * if their API groups differ.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // A null or any non-KubernetesEntity argument is rejected here, before the cast below.
    if (javaClass != other?.javaClass) return false

    // The cast is a smart-cast helper only; it cannot fail because the class check above already
    // passed.
    other as KubernetesEntity<*, *>

    // The generic parameters are not compared separately; the type field carries the model class
    // at runtime.
    return (kind == other.kind) && (type == other.type) && (isNamespaced == other.isNamespaced)
  }

  /**
   * Hashes the same three fields that equals compares, so equal descriptors land in the same hash
   * bucket when used as map keys or set members.
   */
  override fun hashCode(): Int {
    return Objects.hash(kind, type, isNamespaced);
  }

  /**
   * trimMargin strips everything up to and including the leading '|' on each continuation line, so
   * the output spans eight lines with one field per line; the trailing spaces after the commas are
   * kept.
   */
  override fun toString(): String =
    """KubernetesEntity(kind='$kind',
    | displayableKind='$displayableKind', 
    | resource='$resource', 
    | type=$type, 
    | displayableKinds='$displayableKinds', 
    | resources='$resources', 
    | listType=$listType, 
    | isNamespaced=$isNamespaced)""".trimMargin()

  /**
   * The following entity descriptors register their mapper factories in declaration order
   * when the class is initialized
   */
  companion object {

    // Cluster-scoped, so isNamespaced is false. createStandard turns "Cluster Role" into kind
    // "ClusterRole", resource "clusterrole" and resources "clusterroles".
    @JvmField
    val ClusterRole = createStandard<V1ClusterRole, V1ClusterRoleList>(
      isNamespaced = false,
      displayableKind = "Cluster Role",
      displayableKinds = "Cluster Roles"
    ) {
      // The lambda only names the mapper object; it is evaluated later by whoever invokes the
      // registered factory, not while this field is initialized.
      KubernetesClusterRoleMapper
    }

    // Namespaced; yields kind "ConfigMap", resource "configmap" and resources "configmaps".
    @JvmField
    val ConfigMap = createStandard<V1ConfigMap, V1ConfigMapList>(
      isNamespaced = true,
      displayableKind = "Config Map",
      displayableKinds = "Config Maps"
    ){
      KubernetesConfigMapMapper
    }

    // Yields kind "CronJob", resource "cronjob" and resources "cronjobs".
    @JvmField
    val CronJob = createStandard<V1CronJob, V1CronJobList>(
      isNamespaced = true,
      displayableKind = "Cron Job",
      displayableKinds = "Cron Jobs"
    ) {
      KubernetesCronJobMapper
    }

    // Cluster-scoped. Its items are what createCustomResource takes as input to build descriptors
    // for user-defined kinds.
    @JvmField
    val CustomResourceDefinition = createStandard<V1CustomResourceDefinition, V1CustomResourceDefinitionList>(
      isNamespaced = false,
      displayableKind = "Custom Resource Definition",
      displayableKinds = "Custom Resource Definitions"
    ) {
      KubernetesCustomResourceDefinitionMapper
    }

    // Yields kind "DaemonSet", resource "daemonset" and resources "daemonsets".
    @JvmField
    val DaemonSet = createStandard<V1DaemonSet, V1DaemonSetList>(
      isNamespaced = true,
      displayableKind = "Daemon Set",
      displayableKinds = "Daemon Sets"
    ) {
      KubernetesDaemonSetMapper
    }

    // A single-word label needs no space removal: kind "Deployment", resource "deployment",
    // resources "deployments".
    @JvmField
    val Deployment = createStandard<V1Deployment, V1DeploymentList>(
      isNamespaced = true,
      displayableKind = "Deployment",
      displayableKinds = "Deployments"
    ) {
      KubernetesDeploymentMapper
    }

    // The displayable kind yields the kind "Event" and the resource "event".
    @JvmField
    val Event = createStandard<CoreV1Event, CoreV1EventList>(
      isNamespaced = true,
      displayableKind = "Event",
      displayableKinds = "events"
    ) {
      // The plural label is already lowercase, so resources is "events", the same shape as the
      // other entries.
      KubernetesEventMapper
    }

    // Cluster-scoped; yields kind "Namespace", resource "namespace" and resources "namespaces".
    @JvmField
    val Namespace = createStandard<V1Namespace, V1NamespaceList>(
      isNamespaced = false,
      displayableKind = "Namespace",
      displayableKinds = "Namespaces"
    ) {
      KubernetesNamespaceMapper
    }

    // The irregular plural comes from the label "Ingresses", giving resources "ingresses".
    @JvmField
    val Ingress = createStandard<V1Ingress, V1IngressList>(
      isNamespaced = true,
      displayableKind = "Ingress",
      displayableKinds = "Ingresses"
    ) {
      KubernetesIngressMapper
    }

    @JvmField
    val Job = createStandard<V1Job, V1JobList>(
      isNamespaced = true,
      displayableKind = "Job",
      displayableKinds = "Jobs"
    ) {
      KubernetesJobMapper
    }

    // Cluster-scoped; yields kind "Node", resource "node" and resources "nodes".
    @JvmField
    val Node = createStandard<V1Node, V1NodeList>(
      isNamespaced = false,
      displayableKind = "Node",
      displayableKinds = "Nodes"
    ){
      KubernetesNodeMapper
    }

    // Cluster-scoped, unlike the claim below, which is namespaced.
    @JvmField
    val PersistentVolume = createStandard<V1PersistentVolume, V1PersistentVolumeList>(
      isNamespaced = false,
      displayableKind = "Persistent Volume",
      displayableKinds = "Persistent Volumes"
    ) {
      KubernetesPersistentVolumeMapper
    }

    // The kind and resource names come from the singular displayable kind; the resources name
    // comes from the displayable plural.
    @JvmField
    val PersistentVolumeClaim = createStandard<V1PersistentVolumeClaim, V1PersistentVolumeClaimList>(
      isNamespaced = true,
      displayableKind = "Persistent Volume Claim",
      displayableKinds = "Persistent Volume Claims"
    ) {
      // Worked through: kind "PersistentVolumeClaim", resource "persistentvolumeclaim", resources
      // "persistentvolumeclaims".
      KubernetesPersistentVolumeClaimMapper
    }

    @JvmField
    val Pod = createStandard<V1Pod, V1PodList>(
      isNamespaced = true,
      displayableKind = "Pod",
      displayableKinds = "Pods"
    ){
      KubernetesPodMapper
    }

    // Yields kind "ReplicationController", resource "replicationcontroller" and resources
    // "replicationcontrollers".
    @JvmField
    val ReplicationController = createStandard<V1ReplicationController, V1ReplicationControllerList>(
      isNamespaced = true,
      displayableKind = "Replication Controller",
      displayableKinds = "Replication Controllers"
    ) {
      KubernetesReplicationControllerMapper
    }

    @JvmField
    val ReplicaSet = createStandard<V1ReplicaSet, V1ReplicaSetList>(
      isNamespaced = true,
      displayableKind = "Replica Set",
      displayableKinds = "Replica Sets"
    ) {
      KubernetesReplicaSetMapper
    }

    // Namespaced, while ClusterRole above is not; the two descriptors differ in kind and model
    // class.
    @JvmField
    val Role = createStandard<V1Role, V1RoleList>(
      isNamespaced = true,
      displayableKind = "Role",
      displayableKinds = "Roles"
    ) {
      KubernetesRoleMapper
    }

    // The kind comes from the label "Secret", not from the field name, so kind is "Secret" and
    // resources is "secrets".
    @JvmField
    val Secrets = createStandard<V1Secret, V1SecretList>(
      isNamespaced = true,
      displayableKind = "Secret",
      displayableKinds = "Secrets"
    ) {
      KubernetesSecretMapper
    }

    @JvmField
    val Service = createStandard<V1Service, V1ServiceList>(
      isNamespaced = true,
      displayableKind = "Service",
      displayableKinds = "Services"
    ) {
      KubernetesServiceMapper
    }

    @JvmField
    val StatefulSet = createStandard<V1StatefulSet, V1StatefulSetList>(
      isNamespaced = true,
      displayableKind = "Stateful Set",
      displayableKinds = "Stateful Sets"
    ) {
      KubernetesStatefulSetMapper
    }

    // Cluster-scoped; "Storage Classes" becomes resources "storageclasses".
    @JvmField
    val StorageClass = createStandard<V1StorageClass, V1StorageClassList>(
      isNamespaced = false,
      displayableKind = "Storage Class",
      displayableKinds = "Storage Classes"
    ) {
      KubernetesStorageClassMapper
    }

    // Built with the constructor directly rather than createStandard, so the names are fixed as
    // written: the kind contains a dot and both resource names are "Telepresence", not lowercased.
    @JvmField
    val TelepresenceInterception = KubernetesEntity(
      kind = "Telepresence.Interception",
      displayableKind = "Telepresence Interception",
      resource = "Telepresence",
      type = TelepresenceObject::class,
      displayableKinds = "Telepresence Interceptions",
      resources = "Telepresence",
      listType = TelepresenceObjectList::class,
      isNamespaced = false
    ).apply {
      // apply registers the mapper factory while this field is initialized, which keeps it in the
      // same declaration-order registration as the createStandard entries.
      KubernetesResourceMapper.registerMapper(this) {
        TelepresenceResourceMapper
      }
    }

    // Builds a descriptor for a user-defined kind from its definition. Scope is supplied by the
    // caller, and the result is not registered with KubernetesResourceMapper here.
    @JvmStatic
    fun createCustomResource(definition: V1CustomResourceDefinition, isNamespaced: Boolean): KubernetesEntity<KubernetesCustomResource, KubernetesCustomResourceList> {
      val spec = definition.spec
      val kindName = spec.names
      val type = kindName.kind
      // When the definition gives no singular name, the lowercased kind is used; for example kind
      // "Widget" gives "widget".
      val singular = kindName.singular ?: type.lowercase()
      // Joins singular and API group with a dot; for example "widget" and group "example.com" give
      // "widget.example.com".
      val resource = "$singular".plus(".").plus(spec.group)
      // Pluralizes the kind as written, for example "Widget" to "Widgets". This value becomes the
      // displayable plural, not the resources field.
      val resources = Strings.pluralize(type)
      val metadata = definition.metadata
      // The resources field takes the definition's metadata name, while the kind doubles as the
      // displayable kind.
      return KubernetesEntity(
        kind = type,
        displayableKind = type,
        resource = resource,
        type = KubernetesCustomResource::class,
        resources = metadata.name,
        displayableKinds = resources,
        listType = KubernetesCustomResourceList::class,
        isNamespaced = isNamespaced
      )
    }

    // kind and resource are derived from the displayable kind, resources from the displayable plural
    private inline fun <reified T : KubernetesObject, reified L: KubernetesListObject> createStandard(
      displayableKind: String,
      displayableKinds: String,
      isNamespaced: Boolean = true,
      noinline lazyMapper: () -> KubernetesResourceMapper<T, L>
    ): KubernetesEntity<T, L> {
      // Only spaces are removed, so "Persistent Volume" becomes "PersistentVolume". Labels must
      // therefore be the kind split by single spaces.
      val kind = displayableKind.replace(" ", "")
      // reified T and L let T::class and L::class supply the model and list classes without
      // passing them explicitly. The resource name is the kind lowercased, and resources is the
      // plural label with its spaces removed and lowercased.
      val entity = KubernetesEntity(
        kind = kind,
        displayableKind = displayableKind,
        resource = kind.lowercase(),
        type = T::class,
        resources = displayableKinds.replace(" ", "").lowercase(),
        displayableKinds = displayableKinds,
        listType = L::class,
        isNamespaced = isNamespaced
      )
      // Registration happens as each companion field is initialized. The factory stays unevaluated
      // here, so no mapper object is touched while this class loads.
      KubernetesResourceMapper.registerMapper(entity, lazyMapper)
      // The same instance that was registered is returned and stored in the field, so lookups
      // keyed by the field's descriptor match the registration.
      return entity
    }
  }

}
