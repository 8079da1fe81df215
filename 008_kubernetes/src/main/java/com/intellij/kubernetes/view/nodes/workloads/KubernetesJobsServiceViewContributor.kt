/*
 * Feeds the Jobs group of the services view from a `V1JobList` through `KubernetesJobMapper`. This
 * subclass sets a normal icon and a separate failed-state icon. It also creates a generic resource
 * descriptor per job instead of a dedicated descriptor class. Each job descriptor publishes a
 * containers loader and the API model to the UI data context, so job-level actions can reach both
 * through the data keys.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.logs.actions.KUBERNETES_SERVICE_CONTAINERS_LOADER
import com.intellij.kubernetes.view.mappers.KubernetesJobMapper
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import io.kubernetes.client.openapi.models.V1Job
import io.kubernetes.client.openapi.models.V1JobList
import kotlinx.coroutines.CoroutineScope
import javax.swing.Icon

class KubernetesJobsServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Job, V1JobList, KubernetesResourceServiceViewDescriptor<V1Job>>(
  apiModel = apiModel,
  parentCoroutineScope = parentCoroutineScope,
  mapper = KubernetesJobMapper
) {

  override val descriptorIcon: Icon
    get() = KubernetesIcons.Jobs

  /**
   * Unlike the deployments contributor, this one also overrides the failed-state icon.
   */
  override val descriptorFailedIcon: Icon
    get() = JobsFailed

  /**
   * An anonymous subclass that also implements `UiDataProvider`, so the extra data keys are added
   * without a named descriptor type.
   */
  override fun createService(resource: V1Job): KubernetesResourceServiceViewDescriptor<V1Job> =
    object : KubernetesResourceServiceViewDescriptor<V1Job>(
      resource,
      apiModel,
      parentCoroutineScope = coroutineScope,
      mapper = mapper,
      icon = KubernetesIcons.Jobs
    ), UiDataProvider {
      override fun uiDataSnapshot(sink: DataSink) {
        // The super call runs first so the base keys are published; the job-specific entries are
        // added after it.
        super.uiDataSnapshot(sink)
        sink[KUBERNETES_SERVICE_CONTAINERS_LOADER] = JobObjectContainersLoader(apiModel, resource)
        // The API model is published as well, which lets code that reads `KUBERNETES_API_MODEL`
        // from this node work without a reference to the contributor.
        sink[KUBERNETES_API_MODEL] = apiModel
      }
    }
}
