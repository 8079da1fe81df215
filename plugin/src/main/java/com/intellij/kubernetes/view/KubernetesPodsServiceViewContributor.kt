/*
 * Supplies the list of pods to the services view. It builds the contributor on the pod mapper. Its
 * panel holds a table panel whose action group is the pod actions. Each pod resource becomes its
 * own pod descriptor, which gets the contributor's API model, coroutine scope and mapper.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesPodMapper
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanel
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelBase
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedTablePanel
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedTablePanelBase
import com.intellij.kubernetes.view.ui.KubernetesTable
import com.intellij.kubernetes.view.ui.actions.createPodActions
import com.intellij.openapi.actionSystem.ActionGroup
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1PodList
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

class KubernetesPodsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Pod, V1PodList, KubernetesPodServiceViewDescriptor>(
  apiModel,
  parentCoroutineScope,
  KubernetesPodMapper
) {

  /**
   * The plain pod icon, with no status mark.
   */
  override fun getDescriptorIcon(): Icon = KubernetesIcons.Pod

  /**
   * The outer panel is an anonymous subclass, overridden only to replace its table panel.
   */
  override fun createContent(
    contributor: KubernetesCachedValueBasedServiceViewContributorBase<V1Pod, V1PodList, KubernetesPodServiceViewDescriptor>
  ): KubernetesCachedValueBasedPanelBase<V1Pod, V1PodList> = object : KubernetesCachedValueBasedPanel<V1Pod, V1PodList>(contributor) {
    // Only the action group is customised. The table therefore offers the same pod actions that
    // each pod descriptor adds to its own custom actions.
    override fun createTablePanel(
      contributor: KubernetesCachedValueBasedServiceViewContributorBase<V1Pod, V1PodList, *>,
      table: KubernetesTable
    ): KubernetesCachedValueBasedTablePanelBase<V1Pod, V1PodList> = object : KubernetesCachedValueBasedTablePanel<V1Pod, V1PodList>(contributor, table) {
      override fun getActions(): ActionGroup = createPodActions()
    }
  }

  /**
   * Each call makes a new descriptor. It gets the contributor's coroutineScope, not the parent
   * scope given to this class's constructor.
   */
  override fun createService(resource: V1Pod): KubernetesPodServiceViewDescriptor =
    KubernetesPodServiceViewDescriptor(resource, apiModel, coroutineScope, mapper)
}
