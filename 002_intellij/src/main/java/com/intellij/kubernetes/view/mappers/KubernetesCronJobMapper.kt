package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import io.kubernetes.client.openapi.models.V1CronJob
import io.kubernetes.client.openapi.models.V1CronJobList

object KubernetesCronJobMapper : KubernetesNamespacedResourceMapper<V1CronJob, V1CronJobList>(KubernetesEntity.CronJob) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1CronJob, *>> {
    // listOfNotNull drops any helper that returns null, such as a namespace column that does not
    // apply.
    return listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      ColumnDescriptor(name = message("KubernetesCronJobMapper.scheduleField.name"), type = String::class) { cronJob ->
        cronJob.spec?.schedule
      },
      ColumnDescriptor(name = message("KubernetesCronJobMapper.suspendField.name"), type = Boolean::class) { cronJob ->
        cronJob.spec?.suspend
      },
      ColumnDescriptor(name = message("KubernetesCronJobMapper.activeField.name"), type = Int::class) { cronJob ->
        cronJob.status?.active?.size ?: 0
      },
      addTimestampField(
        message("KubernetesCronJobMapper.lastScheduleField.name"),
        { cronJob -> cronJob.status?.lastScheduleTime?.toString() },
        { cronJob -> cronJob.status?.lastScheduleTime?.toInstant() }
      ),
      addAgeField()
    )
  }
}
