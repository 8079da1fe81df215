/*
 * Defines the pod table columns. The first column holds the whole V1PodStatus, so one value can be
 * drawn two ways: as an icon by the single-line renderer, or as phase text by the multi-line
 * renderer. The other columns read single fields from the pod, or come from shared helpers.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesPodIconTableCellRenderer
import com.intellij.kubernetes.view.ui.KubernetesTableCellRenderer
import com.intellij.ui.components.JBTextArea
import com.intellij.util.ui.JBUI
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1PodList
import io.kubernetes.client.openapi.models.V1PodStatus

object KubernetesPodMapper : KubernetesNamespacedResourceMapper<V1Pod, V1PodList>(KubernetesEntity.Pod) {
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1Pod, *>> {
    val statusField = KubernetesBundle.message("KubernetesResourceMapper.statusField.name")
    val nodeField = KubernetesBundle.message("KubernetesPodMapper.nodeField.name")
    val restartsField = KubernetesBundle.message("KubernetesPodMapper.restartsField.name")
    // listOfNotNull leaves out any helper that returns null, so that column is dropped instead of
    // holding a null entry.
    return listOfNotNull(
        ColumnDescriptor<V1Pod, V1PodStatus>(
            name = statusField,
            columnClass = V1PodStatus::class,
            singleLineRenderer = KubernetesPodIconTableCellRenderer(),
            multiLineRenderer = object : KubernetesTableCellRenderer() {
              // The safe cast means a value that is not a V1PodStatus, or a status with no phase,
              // sets the text to null.
              override fun JBTextArea.setValue(value: Any?, row: Int) {
                text = (value as? V1PodStatus)?.phase
              }
            },
            singleLineColumnMaxWidth = JBUI.scale(54),
            getValue = { status }
        ),
        addNameField(),
        addNamespaceField(apiModel),
        ColumnDescriptor<V1Pod, String>(nodeField, String::class) { spec?.nodeName },
        addLabelsField(),
        ColumnDescriptor<V1Pod, Int>(restartsField, Int::class, singleLineColumnMaxWidth = JBUI.scale(64)) { status?.containerStatuses?.fold(0) { restarts, status ->
          restarts + status.restartCount
        }},
        addAgeField()
    )
  }
}
