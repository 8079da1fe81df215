/*
 * Builds the table columns shown for containers. Each column comes from one helper that labels it,
 * sorts it ascending with a file-name comparator and renders one container field as text. The list
 * fixes the column order, from name to running state. The age column measures the time since
 * creation against the current clock, so its text changes on every render.
 */
@file:JvmName("KubernetesContainerServiceViewDescriptorKt")

package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.ide.util.treeView.FileNameComparator
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import java.time.Duration
import java.time.OffsetDateTime
import javax.swing.SortOrder

internal fun getColumnDescriptors(apiModel: KubernetesApiModel): List<KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, *>> {
  // The order of this list is the order of the columns in the table.
  return listOf(
    addNameField(),
    addImageField(),
    addRestartCountField(),
    addReadyStatusField(),
    addAgeField(),
    addContainerIDField(),
    addStartedField(),
    addRunningField()
  ).filterNotNull()
}

private fun addNameField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  return addStringField(KubernetesBundle.message("KubernetesResourceMapper.nameField.name")) { it.name }
}

/**
 * The renderer runs with the container as its receiver and shows Unknown whenever the selector
 * returns null. Every column has type String, so sorting compares the rendered text rather than
 * numbers or dates.
 */
private fun addStringField(name: String, value: (KubernetesContainerObject) -> String?): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  return KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String>(
    name = name,
    type = String::class,
    sortOrder = SortOrder.ASCENDING,
    comparator = FileNameComparator.getInstance(),
    rendered = { value.invoke(this) ?: "Unknown" }
  )
}

private fun addImageField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  return addStringField("Image") { it.image }
}

private fun addRestartCountField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  // The count is turned into text, so it sorts as a string like the other columns.
  return addStringField(KubernetesBundle.message("KubernetesResourceMapper.v1container.restart.count")) { it.restartCount.toString() }
}

private fun addReadyStatusField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  return addStringField("Ready") { it.isReady.toString() }
}

private fun addAgeField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  return addStringField(KubernetesBundle.message("KubernetesResourceMapper.ageField.name")) { container ->
    calculateAge(container.metadata?.creationTimestamp)
  }
}

/**
 * A missing creation time yields Unknown. Example: a container created 90061 seconds ago gives 1
 * day, 25 hours mod 24 = 1 and 1501 minutes mod 60 = 1, so 1d 1h 1m.
 */
private fun calculateAge(creationTimestamp: OffsetDateTime?): String {
  if (creationTimestamp == null) return "Unknown"
  val duration = Duration.between(creationTimestamp, OffsetDateTime.now())
  val days = duration.toDays()
  val hours = duration.toHours() % 24
  val minutes = duration.toMinutes() % 60
  return String.format("%dd %dh %dm", days, hours, minutes)
}

private fun addContainerIDField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  // Null IDs are replaced here, so the generic Unknown fallback never appears in this column.
  return addStringField("Container ID") { it.containerId ?: "Not Available" }
}

private fun addStartedField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  return addStringField("Started") { it.started.toString() }
}

private fun addRunningField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> {
  return addStringField("Running") { it.isRunning.toString() }
}
