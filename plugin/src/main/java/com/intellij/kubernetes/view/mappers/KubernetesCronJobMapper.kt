/*
 * Builds the table columns for cron jobs from a V1CronJob: name, namespace, labels, schedule,
 * suspend flag, active count, last schedule time and age, each read by its own lambda.
 */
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
      ColumnDescriptor<V1CronJob, String>(name = message("KubernetesCronJobMapper.scheduleField.name"), columnClass = String::class) {
        // Yields null when the spec is absent.
        spec?.schedule
      },
      ColumnDescriptor<V1CronJob, Boolean>(name = message("KubernetesCronJobMapper.suspendField.name"), columnClass = Boolean::class) {
        // Null, not false, when the spec or its suspend field is absent.
        spec?.suspend
      },
      ColumnDescriptor<V1CronJob, Int>(name = message("KubernetesCronJobMapper.activeField.name"), columnClass = Int::class) {
        // Counts the entries in status.active, falling back to 0 when status or the list is
        // missing, so two running jobs show 2 and none show 0.
        status?.active?.size ?: 0
      },
      addTimestampField(
        message("KubernetesCronJobMapper.lastScheduleField.name"),
        { it },
        { status?.lastScheduleTime }
      ),
      addAgeField()
    )
  }
}
