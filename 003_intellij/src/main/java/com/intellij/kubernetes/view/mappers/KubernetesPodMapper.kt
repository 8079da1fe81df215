/*
 * Defines the pod table view: a singleton mapper that supplies pod columns to the namespaced
 * mapper base class, plus an extension that turns a pod phase value into one of the icons the
 * caller passes in.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.util.ui.JBUI
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1PodList
import javax.swing.Icon

object KubernetesPodMapper : KubernetesNamespacedResourceMapper<V1Pod, V1PodList>(KubernetesEntity.Pod) {

  /**
   * Columns appear in list order, and listOfNotNull leaves out any helper that returns null.
   * Restarts adds restartCount over all container statuses, so counts of 2 and 3 give 5; a missing
   * status or status list gives null.
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<V1Pod>> =
    listOfNotNull(
      ColumnDescriptor(
        KubernetesBundle.message("KubernetesResourceMapper.statusField.name"),
        1111,
        preferredWidth = JBUI.scale(54),
        valueProvider = { pod -> pod.status?.phase }),
      addNameField(),
      addNamespaceField(apiModel),
      ColumnDescriptor(
        name = KubernetesBundle.message("KubernetesPodMapper.nodeField.name"),
        valueProvider = { pod -> pod.spec?.nodeName }),
      addLabelsField(),
      ColumnDescriptor(
        KubernetesBundle.message("KubernetesPodMapper.restartsField.name"),
        4,
        preferredWidth = JBUI.scale(64),
        valueProvider = { pod -> pod.status?.containerStatuses?.fold(0) { sum, status -> sum + status.restartCount } }),
      addAgeField())
}

/**
 * Matches the receiver by equality against the phase strings, so null or a non-String receiver
 * falls through to unknown, which is null unless passed. For example, "Running" and "Succeeded"
 * share one icon.
 */
fun Any?.getPodStatusIcon(succeededOrRunning: Icon, failed: Icon, pending: Icon, unknown: Icon? = null): Icon? =
  when (this) {
    "Succeeded", "Running" -> succeededOrRunning
    "Failed" -> failed
    "Pending" -> pending
    else -> unknown
  }
