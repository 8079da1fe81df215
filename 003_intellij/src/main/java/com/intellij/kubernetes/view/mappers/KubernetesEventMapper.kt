/*
 * Lists the event table columns in display order; unlike the workload mappers it shows no name,
 * labels or age, and builds its object, message and creation-time columns directly.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.CoreV1Event
import io.kubernetes.client.openapi.models.CoreV1EventList
import javax.swing.SortOrder

object KubernetesEventMapper : KubernetesNamespacedResourceMapper<CoreV1Event, CoreV1EventList>(KubernetesEntity.Event) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<CoreV1Event>> = listOfNotNull(
    addNamespaceField(apiModel),
    addTimestampField(
      KubernetesBundle.message("KubernetesEventMapper.lastSeenField.name"),
      { KubernetesBundle.message("KubernetesEventMapper.lastSeenField.tooltip.template", it) },
      { it.lastTimestamp }
    ),
    addTypeField{ it.type },
    addReasonField{ it.reason },
    ColumnDescriptor(
      name = KubernetesBundle.message("KubernetesEventMapper.objectField.name"),
      valueResolver = { it.involvedObject.kind?.lowercase()?.let { kind -> "$kind/" }.orEmpty() + it.involvedObject.name.orEmpty() }
    ),
    ColumnDescriptor(
      name = KubernetesBundle.message("KubernetesEventMapper.messageField.name"),
      valueResolver = { it.message }
    ),
    ColumnDescriptor(
      name = KubernetesBundle.message("KubernetesEventMapper.creationTimestampField.name"),
      sortOrder = SortOrder.ASCENDING,
      valueResolver = { it.metadata.creationTimestamp }
    )

  )

}
