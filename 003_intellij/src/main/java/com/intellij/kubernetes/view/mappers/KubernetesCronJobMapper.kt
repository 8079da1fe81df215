/*
 * Defines the table columns for CronJob resources. The helpers cover name, namespace, labels,
 * timestamp and age, and inline descriptors read schedule, suspend and active count from the spec
 * and status.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1CronJob
import io.kubernetes.client.openapi.models.V1CronJobList
import javax.swing.SwingConstants

object KubernetesCronJobMapper : KubernetesNamespacedResourceMapper<V1CronJob, V1CronJobList>(KubernetesEntity.CronJob) {
  /**
   * listOfNotNull drops any entry that is null, so a helper returning null leaves its column out
   * instead of adding an empty one. The list order is the column order. The active column counts
   * status.active, so three running jobs show 3. It shows 0 when status or its active list is
   * missing.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1CronJob>> =
    listOfNotNull(
      addNameField(),
      addNamespaceField(apiModel),
      addLabelsField(),
      ColumnDescriptor<V1CronJob>(
        KubernetesBundle.message("KubernetesCronJobMapper.scheduleField.name"),
        customValue = { spec?.schedule }
      ),
      ColumnDescriptor<V1CronJob>(
        KubernetesBundle.message("KubernetesCronJobMapper.suspendField.name"),
        textAlign = SwingConstants.CENTER,
        customValue = { spec?.suspend }
      ),
      ColumnDescriptor<V1CronJob>(
        KubernetesBundle.message("KubernetesCronJobMapper.activeField.name"),
        textAlign = SwingConstants.RIGHT,
        customValue = {
          status?.active?.size ?: 0
        }
      ),
      addTimestampField<V1CronJob>(
        KubernetesBundle.message("KubernetesCronJobMapper.lastScheduleField.name"),
        { date -> KubernetesBundle.message("KubernetesCronJobMapper.lastScheduleField.tooltip.template", date) }
      ) {
        // Supplies the date for the last-schedule column, which the lambda above turns into
        // tooltip text through the bundle template.
        status?.lastScheduleTime
      },
      addAgeField()
    )
}
