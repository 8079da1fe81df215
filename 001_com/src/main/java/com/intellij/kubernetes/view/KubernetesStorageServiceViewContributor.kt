/*
 * Provides the storage node of the Kubernetes services view, a virtual node that groups persistent
 * volumes, persistent volume claims and storage classes. Its refresh action is given getters for
 * those three cached values of the API model. Its child list holds one cached-value-based
 * contributor per resource kind, each with this node as its parent disposable.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.client.model.KubernetesCachedValue
import com.intellij.kubernetes.client.model.KubernetesDefaultClientApiModel
import com.intellij.kubernetes.client.model.getKubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

/**
 * Passes the node's texts, icon and three value getters to the base class, which uses them to
 * build this node's toolbar.
 */
class KubernetesStorageServiceViewContributor(
  parentDisposable: Disposable,
  project: Project
) : KubernetesVirtualNodeServiceViewContributor(
  descriptorName = KubernetesBundle.getText("KubernetesStorageServiceViewContributor.descriptorName"),
  descriptorIcon = AllIcons.Debugger.Db_db_object,
  refreshActionDescription = KubernetesBundle.getText("KubernetesStorageServiceViewContributor.RefreshAction.description"),
  refreshActionValueGetters = arrayOf<KubernetesDefaultClientApiModel.() -> KubernetesCachedValue<*>>({ persistentVolumes },
                                                                                                      { persistentVolumeClaims },
                                                                                                      { storageClasses }),
  parentDisposable = parentDisposable,
  project = project
) {

  // Builds a new list of three children on each call. The claims child copies the project API
  // model's all-namespaces flag as it stands when the list is built, so the flag is read on every
  // call rather than fixed when this node is constructed.
  override fun getServicesList(project: Project): List<KubernetesCachedValueBasedServiceViewContributor<*, *>> =
    listOf(KubernetesPersistentVolumesServiceViewContributor(parentDisposable = this,
                                                             project = project),
           KubernetesPersistentVolumeClaimsServiceViewContributor(parentDisposable = this,
                                                                  project = project,
                                                                  isAllNamespaces = project.getKubernetesApiModel().isAllNamespaces),
           KubernetesStorageClassesServiceViewContributor(parentDisposable = this,
                                                          project = project))
}
