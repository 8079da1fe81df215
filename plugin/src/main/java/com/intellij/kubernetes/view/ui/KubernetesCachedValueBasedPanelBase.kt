/*
 * Holds a sortable table of Kubernetes objects and a container whose center shows either the
 * table's panel or a copyable message label. The columns, renderers, maximum widths, initial sort
 * order and comparators all come from the contributor mapper's column descriptors. Callers push a
 * fresh object list, an error or a message through the updateUI overloads on the EDT. The list
 * path swaps in the table panel only on its first call after a message. The error and message
 * paths clear the rows and reset the flag, so the next list brings the table back.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.view.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.ListTableModel
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import java.awt.BorderLayout
import java.util.ArrayList
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.RowSorter
import javax.swing.table.TableRowSorter
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper

abstract class KubernetesCachedValueBasedPanelBase<T: KubernetesObject, L: KubernetesListObject>
	(internal val contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>) {

	internal val mapper get() = contributor.mapper
	private val componentPanel: JComponent
	private val tableModel: ListTableModel<T>
	internal val table: KubernetesTable
	/**
	 * Built lazily on the first list update, so the subclass factory is not called while this base
	 * class is still being constructed.
	 */
	private val tablePanel by lazy { createTablePanel(contributor, table) }
	/**
	 * True while the table panel occupies the center, which lets repeated list updates skip the
	 * component swap.
	 */
	private var tablePanelShown = false

	init {
		componentPanel = JPanel(BorderLayout()).also { it.setupContextSensitiveHelp() }
		tableModel = ListTableModel<T>(mapper.getColumnDescriptors(contributor.apiModel).toTypedArray(), ArrayList())
		table = KubernetesTable(tableModel).apply {
			val tableRowSorter = TableRowSorter(tableModel)
			// Re-sorts whenever the model items are replaced, so new lists keep the chosen order.
			tableRowSorter.sortsOnUpdates = true
			val columnModel = columnModel
			val sortKeys = mutableListOf<RowSorter.SortKey>()
			tableModel
				.columnInfos
				.forEachIndexed { index, columnInfo ->
					(columnInfo as KubernetesResourceMapper.ColumnDescriptor<*, *>).apply {
						columnModel.getColumn(index).apply {
							cellRenderer = singleLineRenderer
							singleLineColumnMaxWidth?.let { width -> maxWidth = width }
						}
						tableRowSorter.setSortable(index, true)
						// Columns that declare a sortOrder become the initial sort keys, in column
						// index order.
						sortOrder?.let { sortOrder -> sortKeys.add(RowSorter.SortKey(index, sortOrder)) }
						viewComparator?.let { comparator -> tableRowSorter.setComparator(index, comparator) }
					}
				}
			tableRowSorter.sortKeys = sortKeys
			rowSorter = tableRowSorter
		}
	}

	internal val component: JComponent
		get() = componentPanel

	protected abstract fun createTablePanel(
		contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>,
		table: KubernetesTable
	): KubernetesCachedValueBasedTablePanelBase<T, L>

	internal fun getResource(): T? {
		val index = table.selectedRow
		// selectedRow is a view index; converting it to a model index is needed because sorting
		// reorders rows.
		return if (index == -1) null else tableModel.getRowValue(table.convertRowIndexToModel(index))
	}

	@RequiresEdt
	internal fun updateUI(listObject: List<T>) {
		tableModel.items = listObject
		if (tablePanelShown)
			return
		tablePanelShown = true
		updateCenterComponent(componentPanel, tablePanel)
	}

	@RequiresEdt
	internal fun updateUI(throwable: Throwable) {
		tableModel.items = emptyList()
		tablePanelShown = false
		val message = throwable.message ?: throwable.javaClass.name
		updateCenterComponent(componentPanel, createCopyableLabel(message))
	}

	@RequiresEdt
	internal fun updateUI(message: String) {
		tableModel.items = emptyList()
		tablePanelShown = false
		updateCenterComponent(componentPanel, createCopyableLabel(message))
	}

	@RequiresEdt
	private fun updateCenterComponent(target: JComponent, component: JComponent) {
		target.removeAll()
		target.add(component, BorderLayout.CENTER)
		target.revalidate()
		target.repaint()
	}
}
