/*
 * Defines the table columns used to show Job resources. The progress column pairs active pods with
 * requested completions, and container images are read from the job's pod template.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1Job
import io.kubernetes.client.openapi.models.V1JobList

internal object KubernetesJobMapper : KubernetesNamespacedResourceMapper<V1Job, V1JobList>(KubernetesEntity.Job) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<KubernetesResourceMapper.ColumnDescriptor<V1Job>> {
    // The progress field takes two separate getters, current (`status.active`) and target
    // (`spec.completions`), and either may be null when status or spec is missing. Any null
    // descriptor is dropped from the result.
    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      addProgressField(KubernetesBundle.message("KubernetesJobMapper.inProgressField.name"),
                       { job -> job.status?.active },
                       { job -> job.spec?.completions }),
      addAgeField(),
      addImagesField { job -> job.spec?.template }
    )
  }
}
