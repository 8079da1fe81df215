/*
 * Keeps an editable two-column table of string values, each with a scope. It splits the rows by
 * scope when comparing them with, or writing them to, the project and global settings. reset loads
 * the project values and then the global ones as rows. isModified and apply group the rows by
 * scope into ordered sets and pass them through the subclass's getValues and setValues. Adding a
 * value asks the subclass for it and appends it as a project row.
 */
package com.intellij.kubernetes.view.ui.settings

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.api.settings.KubernetesApiSettings
import com.intellij.openapi.project.Project
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import org.jetbrains.annotations.Nls
import java.awt.BorderLayout

/**
 * Settings panel with a table of values, each kept either in the project or in the global
 * settings, as its scope column says.
 */
internal abstract class KubernetesScopedValuesSettingsPanel(
  private val project: Project,
  valueColumnName: @Nls String
) : KubernetesSettingsPanel() {

  /**
   * Mutable so the table's columns can write an edited value or scope straight back into the row.
   */
  class Item(var value: String, var scope: Scope)

  private val model = ListTableModel<Item>(
    object : ColumnInfo<Item, String>(valueColumnName) {
      override fun valueOf(item: Item): String = item.value
      override fun isCellEditable(item: Item): Boolean = true
      override fun setValue(item: Item, value: String) {
        item.value = value
      }
    },
    object : Scope.ColumnInfoBase<Item>() {
      override fun valueOf(item: Item): Scope = item.scope
      override fun setValue(item: Item, value: Scope) {
        item.scope = value
      }
    })

  private val table = TableView(model)

  init {
    layout = BorderLayout()
    add(ToolbarDecorator.createDecorator(table)
          .setAddAction { addValue() }
          .setRemoveAction { removeSelectedValues() }
          .createPanel(),
        BorderLayout.CENTER)
  }

  /** Asks for a new value, or null when the asking was cancelled. */
  protected abstract fun askForValue(): String?

  protected abstract fun getValues(settings: KubernetesApiSettings<*>): Set<String>

  protected abstract fun setValues(settings: KubernetesApiSettings<*>, values: Set<String>)

  private fun addValue() {
    // A cancelled dialog (null) or a blank entry adds no row.
    val value = askForValue()?.takeIf { it.isNotBlank() } ?: return
    model.addRow(Item(value, Scope.PROJECT))
  }

  private fun removeSelectedValues() {
    // Removes from the highest index down, so each removal leaves the indexes still to remove
    // unchanged. In ascending order, for selected rows 1 and 2, deleting row 1 would shift row 2
    // to 1, and the next removal would hit the old row 3.
    table.selectedRows.sortedDescending().forEach { model.removeRow(it) }
  }

  private val globalSettings: KubernetesApiSettings<*>
    get() = KubernetesApiGlobalSettings.getInstance()

  private val projectSettings: KubernetesApiSettings<*>
    get() = KubernetesApiProjectSettings.getInstance(project)

  /**
   * Equal values in one scope collapse into one entry, so they compare and save as one, while the
   * set keeps table order.
   */
  private fun valuesOf(scope: Scope): Set<String> =
    model.items.filter { it.scope == scope }.mapTo(LinkedHashSet()) { it.value }

  override fun isModified(): Boolean =
    valuesOf(Scope.PROJECT) != getValues(projectSettings) || valuesOf(Scope.GLOBAL) != getValues(globalSettings)

  override fun apply() {
    setValues(projectSettings, valuesOf(Scope.PROJECT))
    setValues(globalSettings, valuesOf(Scope.GLOBAL))
  }

  override fun reset() {
    // Project rows come first, then global ones. A value held by both settings shows as two rows,
    // one per scope.
    model.items = getValues(projectSettings).map { Item(it, Scope.PROJECT) } +
                  getValues(globalSettings).map { Item(it, Scope.GLOBAL) }
  }
}
