/*
 * Shows spec source items as a table with three columns: an editable local path or URL, a
 * read-only status icon, and an editable scope drop-down. The status column does not store
 * anything; it asks the project's spec manager for each row's path or URL every time the cell is
 * read. Rows are added through addLocalPaths, which uses a file chooser, or through addUrl, which
 * reads URLs from the clipboard. Both are also reachable from links in the empty-table text. Each
 * add method stops any cell edit, appends rows to the shared ListTableModel, selects the last row,
 * and then scrolls to it in a later event-queue task.
 */
package com.intellij.kubernetes.ui

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesModelAccessor
import com.intellij.kubernetes.KubernetesSpecManager
import com.intellij.kubernetes.extractUrls
import com.intellij.kubernetes.config.ConfigScope
import com.intellij.kubernetes.config.SpecSource
import com.intellij.kubernetes.config.SpecSourceItem
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.ex.FileChooserDialogImpl
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBoxTableRenderer
import com.intellij.ui.CommonActionsPanel
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TableUtil
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.table.TableView
import com.intellij.util.PathUtil
import com.intellij.util.ui.CellEditorComponentWithBrowseButton
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.LocalPathCellEditor
import com.intellij.util.ui.table.IconTableCellRenderer
import com.intellij.openapi.util.text.StringUtil

import java.awt.Component
import java.awt.datatransfer.DataFlavor

import javax.swing.Icon
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.SwingUtilities

class SpecSourceTableView(val project: Project) : TableView<SpecSourceItem>() {

  /**
   * Holds the rows; the init block sets it as the table's model, and the add methods append to it.
   */
  private val model: ListTableModel<SpecSourceItem>
  init {
    val crdSpecTitle = KubernetesBundle.message("KubernetesConfigurable.crdSpec.column.title")
    val statusTitle = KubernetesBundle.message("KubernetesConfigurable.status.column.title")
    val scopeTitle = KubernetesBundle.message("KubernetesConfigurable.scope.column.title")
    model = ListTableModel<SpecSourceItem>(

      object : ColumnInfo<SpecSourceItem, String>(crdSpecTitle) {
        override fun valueOf(item: SpecSourceItem) = item.specSource.pathOrUrl

        override fun setValue(item: SpecSourceItem, value: String) {
          // Leading and trailing whitespace from typing or pasting is removed before it is stored.
          item.specSource.pathOrUrl = StringUtil.trim(value)
        }

        override fun isCellEditable(item: SpecSourceItem) = true

        // The descriptor lets the browse button choose single files only; folders, jars and
        // multiple selection are all turned off.
        override fun getEditor(item: SpecSourceItem) = LocalPathCellEditor(project)
          .fileChooserDescriptor(FileChooserDescriptor(true, false, false, false, false, false))
      },
      object : ColumnInfo<SpecSourceItem, KubernetesSpecManager.AvailabilityInfo?>(statusTitle) {
        override fun valueOf(item: SpecSourceItem): KubernetesSpecManager.AvailabilityInfo? {
          val pathOrUrl = item.specSource.pathOrUrl ?: return null
          // The lookup is redone on every call, so the icon follows the spec manager's current
          // state rather than a cached result.
          return KubernetesModelAccessor.getInstance(project).specManager.getSpecErrorStatus(pathOrUrl)
        }

        override fun getRenderer(item: SpecSourceItem) =
          object : IconTableCellRenderer<KubernetesSpecManager.AvailabilityInfo>() {
            override fun getIcon(value: KubernetesSpecManager.AvailabilityInfo, table: JTable?, row: Int): Icon {
              // The tooltip is set on the renderer together with the icon: unavailable specs show
              // their error message, and available specs show a fixed message.
              return when (value.status) {
                KubernetesSpecManager.AvailabilityStatus.UNAVAILABLE -> {
                  toolTipText = value.errorMessage
                  AllIcons.General.BalloonWarning
                }
                KubernetesSpecManager.AvailabilityStatus.AVAILABLE -> {
                  toolTipText = KubernetesBundle.message("KubernetesConfigurable.spec.status.available")
                  AllIcons.General.InspectionsOK
                }
              }
            }

            override fun isCenterAlignment() = true

            // The status is shown by the icon only
            override fun getTableCellRendererComponent(
              table: JTable?,
              value: Any?,
              selected: Boolean,
              focus: Boolean,
              row: Int,
              column: Int
            ): Component {
              // Super still sets up the cell, including selection colours, and any text it sets is
              // then blanked.
              super.getTableCellRendererComponent(table, value, selected, focus, row, column)
              text = ""
              return this
            }
          }

        override fun getTooltipText() = KubernetesBundle.message("KubernetesConfigurable.status.column.tooltip")
        override fun getMaxStringValue() = ""

        override fun getAdditionalWidth() = 0

        // The column has a fixed width of the warning icon plus 35 scaled pixels; the empty max
        // string and zero extra width keep text from widening it.
        override fun getWidth(table: JTable?) = AllIcons.General.BalloonWarning.iconWidth + JBUIScale.scale(35)
      },
      object : ColumnInfo<SpecSourceItem, ConfigScope>(scopeTitle) {
        override fun valueOf(item: SpecSourceItem) = item.scope

        override fun setValue(item: SpecSourceItem, value: ConfigScope) {
          item.scope = value
        }

        override fun isCellEditable(item: SpecSourceItem) = true

        // One combo renderer serves as both renderer and editor, and a click count of 1 opens it
        // on a single click.
        private val renderer = ComboBoxTableRenderer(ConfigScope.values()).apply { withClickCount(1) }
        override fun getRenderer(item: SpecSourceItem) = renderer
        override fun getEditor(item: SpecSourceItem) = renderer

        override fun getMaxStringValue(): String? {
          // The column is sized to the longest scope name; maxByOrNull would give null only for an
          // enum with no constants.
          return ConfigScope.values().maxByOrNull { it.toString().length }?.toString()
        }

        // This leaves room for the drop-down arrow plus 24 scaled pixels of padding.
        override fun getAdditionalWidth() = JBUIScale.scale(24) + AllIcons.General.ArrowDown.iconWidth
      }
    )

    setModelAndUpdateColumns(model)

    val shortcut = CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.ADD).shortcuts.firstOrNull()
    // If the Add action has no shortcut, the hint is left out entirely; otherwise its keymap text
    // is wrapped in parentheses.
    val shortcutText = if (shortcut != null) "(" + KeymapUtil.getShortcutText(shortcut) + ")" else ""
    emptyText.setText(KubernetesBundle.message("KubernetesConfigurable.crdSpec.empty.text1", shortcutText))
    emptyText.appendText(KubernetesBundle.message("KubernetesConfigurable.crdSpec.empty.text.files"), SimpleTextAttributes.LINK_ATTRIBUTES)
    { addLocalPaths() }
    emptyText.appendText(KubernetesBundle.message("KubernetesConfigurable.crdSpec.empty.text2"))
    emptyText.appendText(KubernetesBundle.message("KubernetesConfigurable.crdSpec.empty.text.url"), SimpleTextAttributes.LINK_ATTRIBUTES)
    { addUrl() }
    emptyText.appendSecondaryText(KubernetesBundle.message("KubernetesConfigurable.crdSpec.help.link.title"), SimpleTextAttributes.LINK_ATTRIBUTES)
    { HelpManager.getInstance().invokeHelp("Kubernetes.crdSpecs") }
  }


  fun addLocalPaths() {
    // Commits any pending cell edit before the model gains rows.
    stopEditing()
    val chooser = FileChooserDialogImpl(FileChooserDescriptor(true, false, false, false, false, true), project)
    val files = chooser.choose(project)
    if (files.isNotEmpty()) {
      for (file in files) {
        val specSource = SpecSource(PathUtil.toSystemDependentName(file.path))
        val items = model.items
        // Skip files that are already listed
        if (items.find { it.specSource == specSource } == null)
          model.addRow(SpecSourceItem(specSource, ConfigScope.PROJECT))
      }
      // If every chosen file was already listed, this selects the last existing row instead.
      val index = model.rowCount - 1
      setRowSelectionInterval(index, index)
      // The scroll is deferred so it runs after the new rows are laid out.
      SwingUtilities.invokeLater { TableUtil.scrollSelectionToVisible(this@SpecSourceTableView) }
    }
  }

  fun addUrl() {
    stopEditing()
    // The result is null when the clipboard holds no text, which leaves candidates null as well.
    val contents = CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor) as String?
    val candidates = contents?.let { extractUrls(contents) }
    // With no URLs found, one placeholder row is added so the user can type into it; unlike
    // addLocalPaths, no duplicate check is made here.
    val urls = candidates?.takeIf { it.isNotEmpty() } ?: listOf("https://")
    for (url in urls) {
      model.addRow(SpecSourceItem(SpecSource(url), ConfigScope.PROJECT))
    }
    val index = model.rowCount - 1
    setRowSelectionInterval(index, index)
    // Runs after the new row is laid out: it scrolls to the row, starts editing its path cell, and
    // selects all of the text so typing replaces it.
    SwingUtilities.invokeLater {
      TableUtil.scrollSelectionToVisible(this@SpecSourceTableView)
      TableUtil.editCellAt(this@SpecSourceTableView, index, 0)
      val component = editorComponent
      (component as? CellEditorComponentWithBrowseButton<*>)?.childComponent?.let {
        (it as? JTextField)?.selectAll()
      }
    }
  }
}
