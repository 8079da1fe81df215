/*
 * Supplies the service-view group for storage classes on the cached-value base, with the storage
 * class mapper turning list entries into rows. Unlike the volume groups it draws on the platform's
 * generic AllIcons set: a data-table icon for the group and a data-column icon for each class,
 * plus a dedicated icon for the failed state.
 */
package com.intellij.kubernetes.view.nodes.storage

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesStorageClassMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import io.kubernetes.client.openapi.models.V1StorageClass
import io.kubernetes.client.openapi.models.V1StorageClassList
import kotlinx.coroutines.CoroutineScope
import javax.swing.Icon

class KubernetesStorageClassesServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1StorageClass, V1StorageClassList, KubernetesResourceServiceViewDescriptor<V1StorageClass>>(
  apiModel,
  parentCoroutineScope,
  KubernetesStorageClassMapper
) {
  override fun getDescriptorIcon(): Icon {
    return AllIcons.Nodes.DataTables
  }

  override fun getDescriptorFailedIcon(): Icon = StorageClassesFailed

  /**
   * Every V1StorageClass becomes one descriptor bound to this contributor's coroutineScope and
   * mapper, drawn with the column icon rather than the group's table icon.
   */
  override fun createService(resource: V1StorageClass): KubernetesResourceServiceViewDescriptor<V1StorageClass> {
    return KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper, AllIcons.Nodes.DataColumn)
  }
}
