/*
 * Provides helpers that let Kubernetes actions pull their input out of an action event or data
 * context: the selected resources, the selected container, the open file or editor, the kubeconfig
 * context and the API model for it. Most helpers are thin reads of a data key with a typed or
 * empty fallback. The main flow is getServiceContainers, which starts from the selection, loads
 * every pod once from the API model, and resolves pods, events and workloads into a flat list of
 * containers. The deprecated Any extensions at the end read the same facts directly from view node
 * objects instead of from the data context.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.logs.getPodsForCronJob
import com.intellij.kubernetes.logs.getPodsForDaemonSet
import com.intellij.kubernetes.logs.getPodsForDeployment
import com.intellij.kubernetes.logs.getPodsForJob
import com.intellij.kubernetes.logs.getPodsForReplicaSet
import com.intellij.kubernetes.logs.getPodsForStatefulSet
import com.intellij.kubernetes.splitApi.apiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.nodes.KubernetesNamespacedKeyValueResourceServiceViewContributor
import com.intellij.kubernetes.view.nodes.KubernetesServiceViewDescriptor
import com.intellij.kubernetes.view.nodes.crd.KubernetesCustomResourceDefinitionServiceViewContributor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerServiceViewDescriptor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesEventContainerObject
import com.intellij.kubernetes.view.nodes.workloads.getPodContainers
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.ArrayUtil
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1CronJob
import io.kubernetes.client.openapi.models.V1DaemonSet
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Job
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1ReplicaSet
import io.kubernetes.client.openapi.models.V1StatefulSet
import org.jetbrains.yaml.psi.YAMLFile

/**
 * Requires exactly one selected resource: singleOrNull yields null both for an empty selection and
 * for two or more items, so either case ends in the second NullPointerException. A single item
 * whose value cannot be extracted throws the first one.
 */
fun <T : KubernetesObject> getKubernetesResource(event: AnActionEvent): T =
    event
      .selectedKubernetesResources
      ?.singleOrNull()
      ?.let {
        it.getCastedValue<T>()
        ?: throw  java.lang.NullPointerException("failed to extract k8s resource from event: selected item's resource is null. Selected item: $it")
      }
      ?: throw java.lang.NullPointerException("failed to extract k8s resource from event: selected item is null")


/**
 * Same lookup as getKubernetesResource, but returns null for no selection, a multi-item selection
 * or a missing value.
 */
fun <T : KubernetesObject> getKubernetesResourceOrNull(event: AnActionEvent): T? =
  event
    .selectedKubernetesResources
    ?.singleOrNull()
    ?.getCastedValue()

/**
 * Falls back to a shared empty array, so callers can iterate without a null check.
 */
inline val DataContext.selectedItems: Array<Any>
  get() = getData(PlatformCoreDataKeys.SELECTED_ITEMS)
          ?: ArrayUtil.EMPTY_OBJECT_ARRAY

inline val AnActionEvent.fileEditor: FileEditor?
  get() = getData(PlatformCoreDataKeys.FILE_EDITOR)
inline val AnActionEvent.virtualFile: VirtualFile?
  get() = getData(CommonDataKeys.VIRTUAL_FILE)
inline val AnActionEvent.virtualFiles: Array<VirtualFile>
  get() = getData(CommonDataKeys.VIRTUAL_FILE_ARRAY)
          ?: VirtualFile.EMPTY_ARRAY

inline val AnActionEvent.psiFile: PsiFile?
  get() = getData(CommonDataKeys.PSI_FILE)
/**
 * Null both when no PSI file is in the context and when the file is not YAML.
 */
val AnActionEvent.yamlFile: YAMLFile?
  get() = psiFile as? YAMLFile
/**
 * Null when there is no editor or the editor is not an EditorEx.
 */
val AnActionEvent.editorEx: EditorEx?
  get() = getData(CommonDataKeys.EDITOR) as? EditorEx

val KUBERNETES_ENTRY_INFO_ID = DataKey.create<String>("com.intellij.kubernetes.api.ENTRY_INFO_ID")

val KUBERNETES_CONTEXT = DataKey.create<Context>("com.intellij.kubernetes.api.KubernetesContext")
val DataContext.kubernetesContext: Context?
  get() = getData(KUBERNETES_CONTEXT)

/**
 * Needs both a Kubernetes context and a project in the data context; if either is missing the
 * result is null without querying the provider.
 */
val DataContext.backendApiModel: KubernetesApiModel?
  get() =
    kubernetesContext
      ?.let { ctx ->
        project?.let { getBackendApiModel(it, ctx) }
      }
/**
 * The provider may return a model of another implementation, and the safe cast turns that into
 * null.
 */
fun getBackendApiModel(project: Project, ctx: Context): KubernetesApiModel? =
  KubernetesApiProvider.getInstance(project).findModel(ctx) as? KubernetesApiModel

val AnActionEvent.backendApiModel: KubernetesApiModel?
  get() = dataContext.backendApiModel

val KUBERNETES_RESOURCES = DataKey.create<List<SelectedKubernetesResource>>("com.intellij.kubernetes.api.KubernetesResourcesToRefresh")

/**
 * When the whole kind is selected, only the kind name is shown; otherwise the bundle template
 * combines kind and object name. The !! relies on a single value being set whenever selectedAll is
 * false.
 */
fun SelectedKubernetesResource.getResourceDisplayableName(): String =
    if (selectedAll) {
      resourceKind.displayableKind
    }
    else {
      KubernetesBundle.message(
        "KubernetesResourceMapper.resourceDisplayableName.template",
        resourceKind.displayableKind, singleSelectedValue!!.metadata.name
      )
    }

/**
 * Throws IllegalStateException naming the resource kind when the cast to T fails; the entity
 * argument only fixes T.
 */
@Suppress("UNCHECKED_CAST")
private fun <T : KubernetesObject> getCastedValue(resource: KubernetesObject, entity: KubernetesEntity<T, *>): T =
  resource as? T
  ?: throw IllegalStateException("Unexpected resource kind: ${resource.kind}")

val AnActionEvent.selectedKubernetesResources: List<SelectedKubernetesResource>?
  get() =
    dataContext.getData(KUBERNETES_RESOURCES)

val KUBERNETES_CONTAINER = DataKey.create<KubernetesContainerObject>("com.intellij.kubernetes.api.KubernetesContainer")

val AnActionEvent.kubContainer: KubernetesContainerObject?
  get() = dataContext.getData(KUBERNETES_CONTAINER)

/**
 * Because && binds tighter than ||, this is true when a container is in the context, or when an
 * API model exists and at least one selected resource kind is in resourcesWithContainers. A
 * missing selection counts as false.
 */
fun AnActionEvent.canGetServiceContainer(): Boolean =
  kubContainer != null
  || (apiModel == null)
     .not()
     && (selectedKubernetesResources
            ?.map { it.resourceKind }
            ?.let { kinds -> kinds.any { resourcesWithContainers.contains(it) } }
          ?: false)

/**
 * A container placed directly in the data context wins and is returned alone. Otherwise a missing
 * context, API model or selection gives an empty list rather than an error.
 */
suspend fun AnActionEvent.getServiceContainers(): List<KubernetesContainerObject> {
  val container = kubContainer
  if (container != null) return listOf(container)

  val ctx = dataContext.kubernetesContext ?: return listOf()
  val apiModel = apiModel ?: return listOf()
  val resources = selectedKubernetesResources ?: return listOf()
  // Kinds outside resourcesWithContainers are dropped here, so the when below never sees them.
  val selectedResourcesWithContainers = resources.filter { resourcesWithContainers.contains(it.resourceKind) }
  // All pods are fetched once and passed to every workload branch, which only filters this list
  // instead of querying again.
  val allPods: List<V1Pod> = apiModel.getResource(KubernetesEntity.Pod).getValue()
  val containers = selectedResourcesWithContainers
    .map { resource ->
      when (resource.resourceKind) {
        // An event selection maps to one event container for the context, whatever events are
        // selected.
        KubernetesEntity.Event -> {
          listOf(KubernetesEventContainerObject(ctx))
        }
        KubernetesEntity.Pod -> {
          // With the whole Pod kind selected, every pod contributes; a single selection whose
          // value is null contributes nothing.
          val pods = if (resource.selectedAll) allPods else listOfNotNull(resource.getCastedValue<V1Pod>())
          pods.map { getPodContainers(ctx, it) }.flatten()
        }
        else -> {
          val workloadPods = getPodsForWorkload(resource, apiModel, allPods)
          workloadPods.map { getPodContainers(ctx, it) }.flatten()
        }
      }
    }
  // Per-resource lists are flattened and deduplicated, so a container reached twice, for example
  // through a pod and through the deployment that owns it, appears once if the two objects compare
  // equal.
  return containers.flatten().distinct()
}

// Pods owned by the selected workload resource(s); all resources of the kind when everything is selected
private suspend fun getPodsForWorkload(resource: SelectedKubernetesResource,
                                       apiModel: KubernetesApiModelInterface,
                                       allPods: List<V1Pod>): List<V1Pod> =
  when (resource.resourceKind) {
    // Each branch follows the same pattern: selectedAll loads every object of that kind from the
    // API model, otherwise the single cast value is used. For example, selecting all deployments
    // when three exist returns the union of pods matched to each of the three.
    KubernetesEntity.Deployment -> {
      val deployments: List<V1Deployment> =
        if (resource.selectedAll) apiModel.getResource(KubernetesEntity.Deployment).getValue() else listOfNotNull(resource.getCastedValue())
      deployments.flatMap { getPodsForDeployment(allPods, it) }
    }
    KubernetesEntity.ReplicaSet -> {
      val replicaSets: List<V1ReplicaSet> =
        if (resource.selectedAll) apiModel.getResource(KubernetesEntity.ReplicaSet).getValue() else listOfNotNull(resource.getCastedValue())
      replicaSets.flatMap { getPodsForReplicaSet(allPods, it) }
    }
    KubernetesEntity.Job -> {
      val jobs: List<V1Job> =
        if (resource.selectedAll) apiModel.getResource(KubernetesEntity.Job).getValue() else listOfNotNull(resource.getCastedValue())
      jobs.flatMap { getPodsForJob(allPods, it) }
    }
    KubernetesEntity.CronJob -> {
      val cronJobs: List<V1CronJob> =
        if (resource.selectedAll) apiModel.getResource(KubernetesEntity.CronJob).getValue() else listOfNotNull(resource.getCastedValue())
      cronJobs.flatMap { getPodsForCronJob(allPods, it) }
    }
    KubernetesEntity.StatefulSet -> {
      val statefulSets: List<V1StatefulSet> =
        if (resource.selectedAll) apiModel.getResource(KubernetesEntity.StatefulSet).getValue() else listOfNotNull(resource.getCastedValue())
      statefulSets.flatMap { getPodsForStatefulSet(allPods, it) }
    }
    KubernetesEntity.DaemonSet -> {
      val daemonSets: List<V1DaemonSet> =
        if (resource.selectedAll) apiModel.getResource(KubernetesEntity.DaemonSet).getValue() else listOfNotNull(resource.getCastedValue())
      daemonSets.flatMap { getPodsForDaemonSet(allPods, it) }
    }
    else -> emptyList()
  }

/**
 * The hard cast throws if the registered action is missing or is not a group.
 */
fun createResourceActionsGroup(): ActionGroup =
  ActionManager.getInstance().getAction("Kubernetes.ResourceActions") as ActionGroup

/**
 * Dispatches on the view node type; the first matching branch wins. For cached-value contributors
 * the value is the currently selected item, null when nothing is selected.
 */
@Suppress("DEPRECATION")
@Deprecated(message = "Use DataContext")
val Any.resource: KubernetesObject?
  get() = when (this) {
    is KubernetesNamespacedKeyValueResourceServiceViewContributor<*> -> resource
    is KubernetesCustomResourceDefinitionServiceViewContributor -> customResourceDefinition
    is KubernetesServiceViewDescriptor<*> -> resource
    is KubernetesCachedValueBasedServiceViewContributorBase<*> -> content.selectedItem as KubernetesObject?
    is KubernetesContainerServiceViewDescriptor -> resource
    else -> null
  }

/**
 * Cached-value contributors count as deletable only while an item is selected; node types not
 * listed are never deletable.
 */
@Suppress("DEPRECATION")
@Deprecated(message = "Use DataContext")
val Any.isDeletableResource: Boolean
  get() = when (this) {
    is KubernetesNamespacedKeyValueResourceServiceViewContributor<*> -> true
    is KubernetesCustomResourceDefinitionServiceViewContributor -> true
    is KubernetesCachedValueBasedServiceViewContributorBase<*> -> content.selectedItem != null
    is KubernetesServiceViewDescriptor<*> -> true
    else -> false
  }

/**
 * Returns the mapper each node type carries, or null for any other object.
 */
@Suppress("DEPRECATION")
@Deprecated(message = "Use DataContext")
val Any.mapper: KubernetesResourceMapper<*, *>?
  get() = when (this) {
    is KubernetesNamespacedKeyValueResourceServiceViewContributor<*> -> mapper
    is KubernetesCustomResourceDefinitionServiceViewContributor -> customResourceDefinitionMapper
    is KubernetesCachedValueBasedServiceViewContributorBase<*> -> mapper
    is KubernetesServiceViewDescriptor<*> -> mapper
    else -> null
  }
