/*
 * Describes how Telepresence interception objects appear in the Kubernetes resource list: five
 * text columns per object, a clickable empty-list hint that starts creating an interception, and a
 * rule for whether a navigation target belongs in this list.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.ui.SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
import com.intellij.util.ui.StatusText

object TelepresenceResourceMapper : KubernetesResourceMapper<TelepresenceObject, TelepresenceObjectList>(KubernetesEntity.TelepresenceInterception) {
  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<TelepresenceObject, *>> {
    val name: ColumnDescriptor<TelepresenceObject, String> = ColumnDescriptor.simple(
      message("telepresence.resource.name")
    ) { interceptName.orUnknown() }

    val workload: ColumnDescriptor<TelepresenceObject, String> = ColumnDescriptor.simple(
      message("telepresence.resource.workload")
    ) { workload }

    val state: ColumnDescriptor<TelepresenceObject, String> = ColumnDescriptor.simple(
      message("telepresence.resource.state")
    ) { state.orUnknown() }

    val destination: ColumnDescriptor<TelepresenceObject, String> = ColumnDescriptor.simple(
      message("telepresence.resource.destination")
    ) { destination.orUnknown() }

    // Unlike name, state and destination, a missing intercepting value shows as an empty cell
    // instead of the unknown placeholder.
    val intercepting: ColumnDescriptor<TelepresenceObject, String> = ColumnDescriptor.simple(
      message("telepresence.resource.intercepting")
    ) { intercepting ?: "" }

    return listOf(name, workload, state, destination, intercepting)
  }

  override fun customizeEmptyText(apiModel: KubernetesApiModel, statusText: StatusText) {
    statusText.appendLine(
      message("action.Telepresence.CreateInterceptionFromList.sentence.text"),
      LINK_PLAIN_ATTRIBUTES
    ) {
      // The link opens the create-interception dialog for the same API model that the empty list
      // was built from.
      showCreateInterceptionDialog(apiModel)
    }
  }

  override fun mayBeInList(navigationData: KubernetesResourceNavigationData, getApiModel: () -> KubernetesApiModel): Boolean {
    // A target matches only when its name equals the model's current context; the model is fetched
    // through the supplier on each check.
    return navigationData.name == getApiModel.invoke().currentContext
  }

  /**
   * Placeholder for absent values in the name, state and destination columns.
   */
  private fun String?.orUnknown(): String = this ?: "<unknown>"
}
