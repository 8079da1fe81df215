/*
 * Shows a list of Kubernetes resources of one kind in a sortable, filterable table, with a toolbar
 * on its right edge. The mapper supplies the column descriptors, empty-table text and per-column
 * rendering, width, sorting and comparators. New data arrives through refresh, and the row sorter
 * re-sorts it after each update. Enter or a double click on a row opens the selected resource's
 * YAML, and getResource gives the selected resource to the actions.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.mappers.getPodStatusIcon
import com.intellij.kubernetes.view.ui.actions.createResourceActionsGroup
import com.intellij.kubernetes.view.ui.actions.KubernetesViewYAMLAction
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.TableSpeedSearch
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.common.KubernetesObject
import java.awt.BorderLayout
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.sql.Types
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.RowSorter
import javax.swing.table.TableModel
import javax.swing.table.TableRowSorter

abstract class KubernetesCachedValueBasedTablePanelBase<T : KubernetesObject>(
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  internal val mapper: KubernetesResourceMapper<T, *>
) : KubernetesTableBasedPanel(parentDisposable) {

  /**
   * Reads the name of the resource's list entry; it also names the toolbar's place.
   */
  protected final override val placeName: String = apiModel.getResource(mapper.entity).list.name
  private val tableModel: KubernetesTableModel<T>
  private val table: KubernetesTable

  init {
    val columnDescriptors = mapper.getColumnDescriptors(apiModel)
    tableModel = KubernetesTableModel(columnDescriptors)
    table = KubernetesTable(tableModel)
    mapper.customizeEmptyText(apiModel, table.emptyText)
    // Re-sorting on updates keeps the current sort keys applied after each refresh replaces the
    // rows.
    val sorter: TableRowSorter<TableModel> = TableRowSorter(tableModel)
    sorter.setSortsOnUpdates(true)
    val columnModel = table.columnModel
    val sortKeys: MutableList<RowSorter.SortKey> = mutableListOf()
    // Column indices in the table match the descriptor indices, so the descriptor list fixes the
    // column order.
    columnDescriptors.forEachIndexed { index, columnDescriptor ->
      val column = columnModel.getColumn(index)
      // Columns of type OTHER hold a pod status and are rendered as an icon
      column.cellRenderer =
        if (columnDescriptor.type == Types.OTHER) KubernetesIconTableCellRenderer { status -> getPodStatusIcon(status, KubernetesIcons.Succeeded, KubernetesIcons.Failed, KubernetesIcons.Pending) }
        else KubernetesTableCellRenderer { value, _ -> columnDescriptor.setValueToSingleLineRenderer(this, value) }
      // A column whose descriptor has no maximum width keeps the table's default sizing.
      columnDescriptor.singleLineColumnMaxWidth?.let { width -> column.maxWidth = width }
      sorter.setSortable(index, true)
      // Keys are added in column order, so the lowest-indexed column with a sort order becomes the
      // primary key; if columns 0 and 2 both set one, column 0 sorts first and column 2 breaks
      // ties.
      columnDescriptor.sortOrder?.let { order -> sortKeys.add(RowSorter.SortKey(index, order)) }
      columnDescriptor.comparator?.let { comparator -> sorter.setComparator(index, comparator)  }
    }
    sorter.sortKeys = sortKeys
    table.rowSorter = sorter
    // Enter fires only while the table has focus. The event is passed only when it is an
    // InputEvent, otherwise null.
    table.registerKeyboardAction({ e -> KubernetesViewYAMLAction.perform(this, e as? InputEvent) }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED)
    object : DoubleClickListener() {
      override fun onDoubleClick(event: MouseEvent): Boolean {
        KubernetesViewYAMLAction.perform(this@KubernetesCachedValueBasedTablePanelBase, event)
        return true
      }
    }.installOn(table)

    // The group is rebuilt on every getChildren call, so whatever a subclass's getActions returns
    // at that moment is shown. Row-independent actions come before the subclass's actions.
    val actions = object : ActionGroup() {
      override fun getChildren(e: AnActionEvent?) = DefaultActionGroup()
        .also { it.addAll(createRowIndependentActions()) }
        .also { this@KubernetesCachedValueBasedTablePanelBase.getActions()?.let { actions -> it.addAll(actions) } }
        .childActionsOrStubs
    }

    val toolbar: ActionToolbar = ActionManager.getInstance().createActionToolbar("${KubernetesCachedValueBasedTablePanelBase::class.java.simpleName}#${placeName}#Toolbar", actions, false)
    // With the panel as target, toolbar actions get their data context from this panel, for
    // example the selected resource.
    toolbar.targetComponent = this
    addTable(table, actions)
    // In filtering mode, typing hides rows that don't match, so view row indices differ from model
    // indices.
    TableSpeedSearch.installOn(table).setFilteringMode(true)
    toolbar.component.border = IdeBorderFactory.createBorder(SideBorder.LEFT)
    add(toolbar.component, BorderLayout.EAST)
  }

  protected open fun createRowIndependentActions() = createResourceActionsGroup()

  protected open fun getActions(): ActionGroup? = null

  /**
   * The view index is converted to a model index because sorting and filtering reorder the rows;
   * with no selection, selectedRow is -1 and the result is null.
   */
  internal fun getResource(): T? = table.selectedRow.takeIf { index -> index >= 0 }?.let { index -> tableModel.getData(table.convertRowIndexToModel(index)) }

  protected fun getRowCount(): Int = tableModel.rowCount

  /**
   * Must be called on the event dispatch thread, because the Swing model and its sorter are
   * updated directly.
   */
  @RequiresEdt
  fun refresh(newData: List<T>) {
    tableModel.updateData(newData)
  }

}
