/*
 * Supplies the text and table columns used to show containers, namely a status tooltip and a set
 * of column descriptors. Most columns go through addStringField, which turns each value into a
 * string that sorts ascending. The health and status columns instead hand the whole container to
 * dedicated cell renderers.
 */
@file:JvmName("KubernetesContainerServiceViewDescriptorKt")

package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.ide.util.treeView.FileNameComparator
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.ContainerPhase
import com.intellij.kubernetes.util.HealthStatus
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper.ColumnDescriptor
import com.intellij.kubernetes.view.ui.KubernetesContainerHealthCheckTableCellRenderer
import com.intellij.kubernetes.view.ui.KubernetesContainerStatusTableCellRenderer
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.ui.JBUI

import java.time.Duration
import java.time.OffsetDateTime

import javax.swing.SortOrder

/**
 * The running check comes before terminated and terminated before waiting, so the first state
 * present wins. The terminated and waiting cases prefer the reason from the status and fall back
 * to the phase label, so a waiting state with no reason yields the WAITING label.
 */
@NlsSafe
internal fun buildContainerStatusTooltip(container: KubernetesContainerObject): String {
  val state = container.containerStatus?.state
  val terminated = state?.terminated
  val waiting = state?.waiting
  return when {
    state?.running != null -> {
      if (getHealthCheckStatus(container) == HealthStatus.UNHEALTHY) {
        ContainerPhase.RUNNING.label + " (" + HealthStatus.UNHEALTHY.displayName + ")"
      } else {
        ContainerPhase.RUNNING.label
      }
    }
    terminated != null -> terminated.reason ?: ContainerPhase.TERMINATED.label
    waiting != null -> waiting.reason ?: ContainerPhase.WAITING.label
    else -> ContainerPhase.UNKNOWN.label
  }
}

internal fun addNameField() =
  addStringField(KubernetesBundle.message("KubernetesResourceMapper.nameField.name")) { it.name }

/**
 * A null from valueGetter shows as Unknown, and values sort ascending with the file-name
 * comparator.
 */
private fun addStringField(
  name: String,
  valueGetter: (container: KubernetesContainerObject) -> String?
): ColumnDescriptor<KubernetesContainerObject, String> =
  ColumnDescriptor<KubernetesContainerObject, String>(
    name,
    String::class,
    SortOrder.ASCENDING,
    FileNameComparator.getInstance(),
    valueGetter = { valueGetter(this) ?: "Unknown" }
  )

internal fun addImageField() =
  addStringField("Image") { it.image }

internal fun addRestartCountField() =
  addStringField(KubernetesBundle.message("KubernetesResourceMapper.v1container.restart.count")) { container ->
    container.restartCount.toString()
  }

internal fun addReadyStatusField() =
  addStringField("Ready") { container ->
    container.isReady.toString()
  }

/**
 * The cell value is the container itself, so the renderer gets all its fields rather than a
 * string; the status column below works the same way.
 */
internal fun addHealthCheckField(): ColumnDescriptor<KubernetesContainerObject, *> =
  ColumnDescriptor<KubernetesContainerObject, KubernetesContainerObject>(
    KubernetesBundle.message("KubernetesPodMapper.healthCheckField.name"),
    cellType = KubernetesContainerObject::class,
    width = JBUI.scale(100),
    cellRenderer = KubernetesContainerHealthCheckTableCellRenderer(),
    valueGetter = { this }
  )

internal fun addStatusField(): ColumnDescriptor<KubernetesContainerObject, *> =
  ColumnDescriptor<KubernetesContainerObject, KubernetesContainerObject>(
    KubernetesBundle.message("KubernetesPodMapper.containerStatus.name"),
    cellType = KubernetesContainerObject::class,
    width = JBUI.scale(100),
    cellRenderer = KubernetesContainerStatusTableCellRenderer(),
    valueGetter = { this }
  )

internal fun addAgeField() =
  addStringField(KubernetesBundle.message("KubernetesResourceMapper.ageField.name")) { container ->
    calculateAge(container.metadata?.creationTimestamp)
  }

/**
 * Age is measured against the current clock when the getter runs, so a shown value stays fixed
 * until it is read again.
 */
private fun calculateAge(creationTimestamp: OffsetDateTime?): String {
  if (creationTimestamp == null) return "Unknown"
  val duration = Duration.between(creationTimestamp, OffsetDateTime.now())
  val days = duration.toDays()
  // The remainders keep only the part left after whole larger units, so 27 hours 5 minutes becomes
  // 1d 3h 5m.
  val hours = duration.toHours() % 24
  val minutes = duration.toMinutes() % 60
  return String.format("%dd %dh %dm", days, hours, minutes)
}

/**
 * This lambda never returns null, so the Unknown fallback of addStringField does not apply here.
 */
internal fun addContainerIDField() =
  addStringField("Container ID") { it.containerId ?: "Not Available" }

internal fun addStartedField() =
  addStringField("Started") { it.started.toString() }

internal fun addRunningField() =
  addStringField("Running") { it.isRunning.toString() }
