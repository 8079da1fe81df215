package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import io.kubernetes.client.openapi.models.V1Job
import io.kubernetes.client.openapi.models.V1JobList

object KubernetesJobMapper :
  KubernetesNamespacedResourceMapper<V1Job, V1JobList>(KubernetesEntity.Job) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1Job, *>> {
    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      addProgressField(
        message("KubernetesJobMapper.inProgressField.name"),
        { job ->
          // A missing counter counts as zero, so a job with no active pods shows 0.
          job.status?.active ?: 0
        },
        { job ->
          // Without parallelism the expected count is 1; for example 1 active, 2 succeeded, 0
          // failed with parallelism 2 shows 1 / 2.
          val expected = job.spec?.parallelism ?: 1
          expected
        }
      ),
      addAgeField(),
      addImagesField({ job -> job.spec?.template })
    )
  }
}
