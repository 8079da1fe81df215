/*
 * Table cell renderer that shows a pod status as a centered icon with the pod phase as its
 * tooltip, reusing one label for every cell.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.view.mappers.getPodStatusIcon
import com.intellij.ui.components.JBLabel
import io.kubernetes.client.openapi.models.V1PodStatus
import java.awt.Component
import javax.swing.JTable
import javax.swing.SwingConstants
import javax.swing.table.TableCellRenderer

class KubernetesPodIconTableCellRenderer : TableCellRenderer {

	private val component: JBLabel

	init {
		component = JBLabel().apply {
			initializeTableCellRenderer(this)
			isOpaque = true
			horizontalAlignment = SwingConstants.CENTER
			verticalAlignment = SwingConstants.CENTER
		}
	}

	override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
		// The cast fails on null or non-status values, so this renderer only suits columns holding
		// V1PodStatus.
		val status = value as V1PodStatus
		setupTableCellRenderer(component, table, isSelected)
		component.icon = getPodStatusIcon(status)
		component.toolTipText = status.phase
		return component
	}
}
