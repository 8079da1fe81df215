/*
 * Lists cluster pods in the service view. KubernetesPodMapper handles the V1Pod and V1PodList
 * data, and createService wraps each pod in a KubernetesPodServiceViewDescriptor. createContent
 * builds the pod table panel. createPodActions supplies the actions both for each pod descriptor
 * and for the table rows.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesPodMapper
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanel
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedTablePanel
import com.intellij.kubernetes.view.ui.actions.createPodActions
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1PodList
import javax.swing.Icon

internal class KubernetesPodsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Pod, V1PodList, KubernetesPodServiceViewDescriptor>(apiModel, parentDisposable, KubernetesPodMapper) {

  /**
   * The group node uses the pods icon. getDescriptorFailedIcon returns PodsFailed instead.
   */
  override fun getDescriptorIcon(): Icon {
    return KubernetesIcons.Pods
  }

  override fun getDescriptorFailedIcon(): Icon {
    return PodsFailed
  }

  /**
   * The disposable passed in, not the contributor's own, becomes the descriptor's parent. The
   * contributor's mapper is shared with the descriptor.
   */
  override fun createService(resource: V1Pod, disposable: Disposable): KubernetesPodServiceViewDescriptor {
    return KubernetesPodServiceViewDescriptor(resource, apiModel, disposable, mapper)
  }

  /**
   * onCachedValueFirstAccess is handed to the panel unchanged. The nested anonymous table panel
   * shares the same apiModel, disposable and mapper, and only overrides its action group.
   */
  override fun createContent(disposable: Disposable, onCachedValueFirstAccess: () -> Unit): KubernetesCachedValueBasedPanel<V1Pod, V1PodList> {
    return object : KubernetesCachedValueBasedPanel<V1Pod, V1PodList>(apiModel, disposable, mapper, onCachedValueFirstAccess) {

      override fun createTablePanel(): KubernetesCachedValueBasedTablePanel<V1Pod> {
        return object : KubernetesCachedValueBasedTablePanel<V1Pod>(apiModel, disposable, mapper) {

          override fun getActions(): ActionGroup {
            return createPodActions()
          }
        }
      }
    }
  }
}
