/*
 * Defines the event table columns. Base helpers supply namespace, last-seen time, type and reason.
 * Inline ColumnDescriptor entries add the involved object, the message text and the creation time,
 * each typed by its value class so that values can be shown and sorted.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import io.kubernetes.client.openapi.models.CoreV1Event
import io.kubernetes.client.openapi.models.CoreV1EventList
import java.time.OffsetDateTime
import javax.swing.SortOrder

object KubernetesEventMapper :
  KubernetesNamespacedResourceMapper<CoreV1Event, CoreV1EventList>(KubernetesEntity.Event) {

  /**
   * Event columns have no name or labels; they lead with namespace, last-seen time, type and
   * reason.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<CoreV1Event, *>> {
    // Inside these receiver lambdas, a bare message or lastTimestamp reads the event's own
    // property, not the imported bundle function. The creation-time column is the only one here
    // given an explicit ascending sort order.
    return listOfNotNull(
      addNamespaceField(apiModel),
      addTimestampField(message("KubernetesEventMapper.lastSeenField.name"), { it }, { lastTimestamp }),
      addTypeField { it.type },
      addReasonField { reason },
      ColumnDescriptor(
        message("KubernetesEventMapper.objectField.name"),
        String::class,
        // "kind/name"; the "kind/" prefix is left out when the kind is unknown
        getValue = { (involvedObject.kind?.lowercase()?.let { "$it/" } ?: "") + (involvedObject.name ?: "") }
      ),
      ColumnDescriptor(
        message("KubernetesEventMapper.messageField.name"),
        String::class,
        getValue = { message }
      ),
      ColumnDescriptor(
        message("KubernetesEventMapper.creationTimestampField.name"),
        OffsetDateTime::class,
        SortOrder.ASCENDING,
        getValue = { metadata.creationTimestamp }
      )
    )
  }
}
