/*
 * Keeps an editable list of key/value secret entries in a single-selection Swing table. Column 0
 * shows the key, and column 1 shows the entry itself, drawn as its presentation value with a file
 * icon for file entries. Add, edit and remove come from a toolbar decorator and a double-click
 * listener. Add and edit open the dialog that the subclass returns from showCreateEditDialog and
 * store its entry only when the dialog is confirmed. Each change to the backing list is followed
 * by fireModelChanged so the view re-reads its rows. Callers get a copy through data, can add or
 * drop keys in bulk, and validateOnApply reports the first entry with an empty value.
 */
package com.intellij.kubernetes.view.ui.secret

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.AnActionButton
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import java.awt.Component
import java.awt.event.MouseEvent
import javax.swing.DefaultListSelectionModel
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.table.AbstractTableModel
import javax.swing.table.DefaultTableCellRenderer

@Suppress("LeakingThis")
internal sealed class KeyValueDataTable(
  private val valuesPropertyKey: String = "KubernetesCreateNewSecretDialog.secret.entry.value",
  private val keysPropertyKey: String = "KubernetesCreateNewSecretDialog.secret.entry.key",
) : JBTable() {

  /**
   * Backing list read directly by TableModel; selectedRow is used as an index into it, so row
   * order and list order must stay the same.
   */
  private val _data: MutableList<SecretEntry> = ArrayList()
  private val selectedEntry: SecretEntry?
    get() = if (isEntrySelected) _data[selectedRow] else null
  private val isEntrySelected: Boolean
    get() = selectedRow >= 0

  /**
   * Returns a copy, so callers cannot change rows without the table firing a model event.
   */
  val data: List<SecretEntry>
    get() = _data.toList()

  init {
    // Runs inside the superclass constructor, before subclass properties are initialised, so
    // initTable must only touch members declared here.
    initTable()
  }

  private fun initTable() {
    model = TableModel()
    selectionModel = DefaultListSelectionModel()
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
    setDefaultRenderer(SecretEntry::class.java, CellRenderer())
    setIntercellSpacing(JBUI.emptySize())
    object : DoubleClickListener() {
      // Returning true consumes the double click; with no row selected it returns false and
      // editEntry is not reached.
      override fun onDoubleClick(e: MouseEvent): Boolean = if (isEntrySelected) {
        editEntry()
        true
      } else {
        false
      }
    }.installOn(this)
  }

  abstract fun createDecoratorPanel(): JPanel

  abstract fun showCreateEditDialog(
    initialKey: String = "",
    initialValue: String = "",
    isFileEntry: Boolean = false
  ): DefineKeyValueDialog

  fun createDecoratorPanel(addActionIcon: Icon, addAction: (AnActionButton) -> Unit): JPanel =
    ToolbarDecorator.createDecorator(this)
      .setAddAction { addAction(it) }
      .setAddIcon(addActionIcon)
      .setRemoveAction { removeEntry() }
      .setEditAction { editEntry() }
      .setEditActionUpdater { isEntrySelected }
      .setRemoveActionUpdater { isEntrySelected }
      .disableUpDownActions()
      .createPanel()

  protected fun addEntry(initialValue: String = "", isFileEntry: Boolean = false) {
    val dialog: DefineKeyValueDialog =
      showCreateEditDialog(initialValue = initialValue, isFileEntry = isFileEntry)
    if (dialog.showAndGet()) {
      _data += dialog.keyValueEntry
      fireModelChanged()
    }
  }

  private fun removeEntry() {
    // With no selection the list is left as it is, but the model event still fires.
    if (selectedRow >= 0) {
      _data.removeAt(selectedRow)
    }
    fireModelChanged()
  }

  private fun fireModelChanged() {
    (this.model as TableModel).fireTableDataChanged()
  }

  private fun editEntry() {
    // Non-null assertion; both callers only reach this with a selected row, through the edit
    // updater or the double-click check.
    selectedEntry!!
      .let {
        val dialog: DefineKeyValueDialog =
          showCreateEditDialog(
            initialKey = it.key,
            initialValue = it.presentationValue,
            isFileEntry = it is FileSecretEntry
          )
        if (dialog.showAndGet()) {
          // Writes to the row selected after the dialog closes.
          _data[selectedRow] = dialog.keyValueEntry
          fireModelChanged()
        }
      }
  }


  /**
   * Drops an entry only if its key is listed and its value is empty: for keys [a, b] with a="" and
   * b="x", only a is removed; the event fires only if the size changed.
   */
  fun removeKeysWithEmptyValues(keys: List<SecretEntry>) {
    val keysToRemove: Set<String> = keys.map { it.key }.toSet()
    val originalSize = _data.size
    val iterator = _data.iterator()
    while (iterator.hasNext()) {
      val entry: SecretEntry = iterator.next()
      if (entry.presentationValue.isEmpty() && keysToRemove.contains(entry.key)) {
        iterator.remove()
      }
    }
    if (originalSize != _data.size) {
      fireModelChanged()
    }
  }

  fun addKeysWithEmptyValues(keys: List<SecretEntry>) {
    // associateBy keeps the last entry for a duplicate key; keys already in the table are then
    // dropped, so existing entries are never replaced. For keys [a, b] with a present, only b is
    // appended.
    val keysToAdd: MutableMap<String, SecretEntry> = keys.associateBy { it.key }.toMutableMap()
    keysToAdd.keys.removeAll(_data.map { it.key }.toSet())

    if (keysToAdd.isNotEmpty()) {
      _data.addAll(keysToAdd.values)
      fireModelChanged()
    }
  }

  /**
   * Null when no entry has an empty presentation value, including an empty table.
   */
  fun validateOnApply(): ValidationInfo? =
    _data
      .firstOrNull { it.presentationValue.isEmpty() }
      ?.let { entry ->
        ValidationInfo(KubernetesBundle.message("KubernetesCreateNewSecretDialog.secret.entry.validation", entry.key))
      }

  private inner class TableModel : AbstractTableModel() {
    override fun getRowCount(): Int = _data.size

    override fun getColumnCount(): Int = 2

    /**
     * Index 0 uses the key header; every other index uses the value header.
     */
    override fun getColumnName(columnIndex: Int): String =
      KubernetesBundle.message(if (columnIndex == 0) keysPropertyKey else valuesPropertyKey)

    override fun getValueAt(rowIndex: Int, columnIndex: Int): Any {
      val node = _data[rowIndex]
      // Column 1 returns the whole entry, so CellRenderer can read both its value and its type.
      return if (columnIndex == 0) node.key
      else node
    }

    /**
     * Declaring SecretEntry for column 1 routes those cells to CellRenderer; column 0 keeps
     * AbstractTableModel's default class and renderer.
     */
    override fun getColumnClass(columnIndex: Int): Class<*> =
      if (columnIndex == 1) SecretEntry::class.java
      else super.getColumnClass(columnIndex)
  }

  private class CellRenderer : DefaultTableCellRenderer() {
    override fun getTableCellRendererComponent(table: JTable, value: Any, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
      // The cast holds because only column 1 reports SecretEntry, the class this renderer is
      // registered for.
      val entry: SecretEntry = value as SecretEntry
      return (super.getTableCellRendererComponent(table, entry.presentationValue, isSelected, hasFocus, row, column) as JLabel)
        .apply { icon = if (entry is FileSecretEntry) AllIcons.Ide.ConfigFile else null }
    }
  }
}
