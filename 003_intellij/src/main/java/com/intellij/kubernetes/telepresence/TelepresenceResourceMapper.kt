/*
 * Turns Telepresence interception objects into rows of a Kubernetes resource table. Column titles
 * come from the localized bundle. Missing values show as "<unknown>", except workload (shown as
 * is) and intercepting (left blank). An empty list shows a link that opens the create-interception
 * dialog.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.StatusText

object TelepresenceResourceMapper : KubernetesResourceMapper<TelepresenceObject, TelepresenceObjectList>(KubernetesEntity.TelepresenceInterception) {

  /**
   * Columns appear in the order listed. Name, state and destination go through orUnknown. Workload
   * is passed through unchanged. A null intercepting value becomes an empty string, so that cell
   * is blank rather than "<unknown>".
   */
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<TelepresenceObject>> {
    val nameColumnName = KubernetesBundle.message("telepresence.resource.name")
    val workloadColumnName = KubernetesBundle.message("telepresence.resource.workload")
    val stateColumnName = KubernetesBundle.message("telepresence.resource.state")
    val destinationColumnName = KubernetesBundle.message("telepresence.resource.destination")
    val interceptingColumnName = KubernetesBundle.message("telepresence.resource.intercepting")
    return listOf(
      ColumnDescriptor<TelepresenceObject>(nameColumnName) { orUnknown(interceptName) },
      ColumnDescriptor<TelepresenceObject>(workloadColumnName) { workload },
      ColumnDescriptor<TelepresenceObject>(stateColumnName) { orUnknown(state) },
      ColumnDescriptor<TelepresenceObject>(destinationColumnName) { orUnknown(destination) },
      ColumnDescriptor<TelepresenceObject>(interceptingColumnName) { intercepting ?: "" }
    )
  }

  override fun customizeEmptyText(apiModel: KubernetesApiModel, statusText: StatusText) {
    // Adds a clickable line to the empty table. Clicking it opens the interception dialog for the
    // same apiModel whose list is empty.
    statusText.appendLine(KubernetesBundle.message("action.Telepresence.CreateInterceptionFromList.sentence.text"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES, { showCreateInterceptionDialog(apiModel) })
  }

  /**
   * A navigation target can be in this list only when its name equals the model's current context.
   * The model is fetched through getApiModel on each call.
   */
  override fun mayBeInList(navigationData: KubernetesResourceNavigationData, getApiModel: () -> KubernetesApiModel): Boolean =
    navigationData.name == getApiModel().currentContext

  /**
   * A null value becomes "<unknown>" and any other string is returned unchanged, so "active" stays
   * "active".
   */
  private fun orUnknown(value: String?): String = value ?: "<unknown>"
}
