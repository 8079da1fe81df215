/*
 * Defines the data key through which views pass containers to actions, and the table columns used
 * to list containers. Each column is built by addStringField, which turns a getter on the
 * container into a text value sorted ascending with a file-name comparator. getColumnDescriptors
 * collects the columns in display order.
 */
@file:JvmName("KubernetesContainerServiceViewDescriptorKt")

package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.ide.util.treeView.FileNameComparator
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import java.time.Duration
import java.time.OffsetDateTime
import javax.swing.SortOrder

/**
 * The value is a suspend function rather than a list, so a provider can put off loading containers
 * until an action calls it from a coroutine.
 */
val KUBERNETES_SERVICE_CONTAINERS_LIST_KEY: DataKey<(suspend () -> List<KubernetesContainerObject>)> =
  DataKey.create("com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject")

/**
 * Null when the context has no provider for the key.
 */
val DataContext.serviceContainers: (suspend () -> List<KubernetesContainerObject>)?
  get() = getData(KUBERNETES_SERVICE_CONTAINERS_LIST_KEY)

val AnActionEvent.serviceContainers: (suspend () -> List<KubernetesContainerObject>)?
  get() = dataContext.serviceContainers

fun getColumnDescriptors(
  apiModel: KubernetesApiModel,
): List<KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, *>> =
  listOfNotNull(
    addNameField(),
    addImageField(),
    addRestartCountField(),
    addReadyStatusField(),
    addAgeField(),
    addContainerIDField(),
    addStartedField()
  )

private fun addNameField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  return addStringField(KubernetesBundle.message("KubernetesResourceMapper.nameField.name")) { name }
}

// Missing values are shown as "Unknown"
private fun addStringField(
  name: String,
  value: KubernetesContainerObject.() -> String?,
): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> = KubernetesResourceMapper.ColumnDescriptor(
  name,
  String::class,
  SortOrder.ASCENDING,
  FileNameComparator.getInstance()
) { value() ?: "Unknown" }

private fun addImageField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  return addStringField("Image") { image }
}

private fun addRestartCountField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  return addStringField(KubernetesBundle.message("KubernetesResourceMapper.v1container.restart.count")) { restartCount.toString() }
}

private fun addReadyStatusField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  return addStringField("Ready") { isReady.toString() }
}

private fun addAgeField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  return addStringField(KubernetesBundle.message("KubernetesResourceMapper.ageField.name")) {
    val creationTimestamp = metadata?.creationTimestamp
    calculateAge(creationTimestamp)
  }
}

/**
 * Formats the time since creation as days, hours and minutes, and drops seconds. For example, 27
 * hours 5 minutes gives toDays 1, toHours 27 % 24 = 3 and toMinutes 1625 % 60 = 5, so the result
 * is "1d 3h 5m".
 */
private fun calculateAge(creationTimestamp: OffsetDateTime?): String {
  if (creationTimestamp == null) return "Unknown"
  // Taken anew on each call, so the age shown grows each time the column is read.
  val now = OffsetDateTime.now()
  val duration = Duration.between(creationTimestamp, now)
  return String.format("%dd %dh %dm", duration.toDays(), duration.toHours() % 24, duration.toMinutes() % 60)
}

private fun addContainerIDField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  // A missing ID shows "Not Available" here, so the shared "Unknown" fallback never applies to
  // this column.
  return addStringField("Container ID") { containerId ?: "Not Available" }
}

private fun addStartedField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  return addStringField("Started") { started.toString() }
}
