/*
 * Supplies the table columns shown for a Telepresence interception. Each column pairs a localized
 * header with a lambda that runs against a TelepresenceObject receiver and reads one field. A
 * missing name, state or destination shows as "<unknown>", and a missing intercepting value shows
 * as an empty string. The workload value is passed through unchanged.
 */
package com.intellij.kubernetes.telepresence.serviceView

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.telepresence.TelepresenceObject
import com.intellij.kubernetes.view.mappers.KubernetesColumnDescriptorsProvider
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper.ColumnDescriptor

object TelepresenceColumnDescriptorsProvider : KubernetesColumnDescriptorsProvider<TelepresenceObject> {
  /**
   * The apiModel argument is not read, so every model gets the same five columns in the same
   * order.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<TelepresenceObject, *>> =
    listOf<ColumnDescriptor<TelepresenceObject, *>>(
      ColumnDescriptor.simple(KubernetesBundle.message("telepresence.resource.name")) { interceptName.orUnknown() },
      ColumnDescriptor.simple(KubernetesBundle.message("telepresence.resource.workload")) { workload },
      ColumnDescriptor.simple(KubernetesBundle.message("telepresence.resource.state")) { state.orUnknown() },
      ColumnDescriptor.simple(KubernetesBundle.message("telepresence.resource.destination")) { destination.orUnknown() },
      ColumnDescriptor.simple(KubernetesBundle.message("telepresence.resource.intercepting")) { intercepting.orEmpty() }
    )

  private fun String?.orUnknown() = this ?: "<unknown>"
}
