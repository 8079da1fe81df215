/*
 * Scope names where a setting applies, project or global, and looks up its display name from the
 * bundle key each time it is read. The nested column base lets a settings table show and edit a
 * Scope cell through one combo box that acts as both renderer and editor.
 */
package com.intellij.kubernetes.view.ui.settings

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.openapi.ui.ComboBoxTableRenderer
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

enum class Scope(private val key: String) {

  PROJECT("Scope.Project.displayName"),
  GLOBAL("Scope.Global.displayName");

  val displayName: String
    get() = message(key)

  abstract class ColumnInfoBase<Item> : ColumnInfo<Item, Scope>(message("Scope.Column.name")) {

    override fun isCellEditable(item: Item) = true

    private val renderer: ComboBoxTableRenderer<Scope>

    // never null value as soon as column instance is initialized
    init {
      renderer = object : ComboBoxTableRenderer<Scope>(Scope.values()) {
        init {
          // Editing starts after a single click.
          withClickCount(1)
        }

        override fun getTextFor(value: Scope): String = value.displayName
      }
    }

    override fun getRenderer(item: Item): TableCellRenderer = renderer

    override fun getEditor(item: Item): TableCellEditor = renderer

    // Sizes the column to fit the longest display name in the current locale.
    override fun getMaxStringValue(): String = Scope.values().maxBy { it.displayName.length }.displayName

    override fun getAdditionalWidth() = JBUI.scale(4) + AllIcons.General.ArrowDown.iconWidth
  }
}
