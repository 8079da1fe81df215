/*
 * Settings panel for Kubernetes log handling: where downloaded logs go, log file naming, ANSI
 * stripping, the RAM cache limit, the editor update delay and a table of highlight patterns. The
 * settings framework drives it through reset, isModified and apply. reset copies stored values
 * into the controls, isModified compares the controls with the stored values, and apply writes
 * them back. Values come from three stores: KubernetesLogsSettings for download options,
 * KubernetesApiGlobalSettings (through the maxCacheLogSize and logEditorUpdateDebounce properties)
 * for the numbers, and KubernetesLogsGlobalSettings for highlighters.
 */
package com.intellij.kubernetes.view.ui.settings

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesLogsGlobalSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.kubernetes.view.ui.path
import com.intellij.kubernetes.view.ui.setEmptyText
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.io.File
import javax.swing.ButtonGroup
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.event.DocumentEvent

class KubernetesLogsSettingsPanel(private val project: Project) : KubernetesGridBagSettingsPanel(), Disposable {

  private val downloadPathRadioButton: JBRadioButton = JBRadioButton(KubernetesBundle.message("KubernetesLogsSettingsPanel.downloadPathRadioButton.text"))
  /**
   * The panel itself is passed as the parent Disposable. The browse action opens a single-folder
   * chooser tied to the project.
   */
  private val downloadPathSelector = TextFieldWithBrowseButton(null, this).apply {
    addBrowseFolderListener(this@KubernetesLogsSettingsPanel.project, FileChooserDescriptorFactory.createSingleFolderDescriptor()
      .withTitle(KubernetesBundle.message("KubernetesLogsSettingsPanel.selectDownloadPath.title")))
  }
  /**
   * Runs validateDownloadPath both on demand and when focus changes, and marks failures with an
   * outline around the field.
   */
  private val downloadPathValidator = ComponentValidator(this).withValidator(::validateDownloadPath)
    .withFocusValidator(::validateDownloadPath)
    .withOutlineProvider(ComponentValidator.CWBB_PROVIDER)

  private val askWhereToDownloadRadioButton: JBRadioButton = JBRadioButton(KubernetesBundle.message("KubernetesLogsSettingsPanel.askWhereToDownloadRadioButton.text"))
  private val timestampedLogNameCheckbox: JBCheckBox = JBCheckBox(KubernetesBundle.message("KubernetesLogsSettingsPanel.timestampedLogNameCheckbox.text"))
  private val dropAnsiCheckbox = JBCheckBox(KubernetesBundle.message("k8s.logs.checkbox.drop.ansi.symbols.in.logs"))
  /**
   * Both settings fields must be initialized before the text fields below, because maxCacheLogSize
   * and logEditorUpdateDebounce read through them. globalSettings has no backing field, so reading
   * it here, before its declaration, is valid.
   */
  private val maxCacheLogSizeSettings: KubernetesApiGlobalSettings = globalSettings
  private val logEditorUpdateDebounceSettings: KubernetesApiGlobalSettings = globalSettings
  private val maxCacheLogSizeTextField = JBTextField().apply { text = maxCacheLogSize.toString() }
  private val logEditorUpdateDebounceTextField = JBTextField().apply { text = logEditorUpdateDebounce.toString() }
  /**
   * The table model starts from the persisted highlighter state; reset later swaps in a copy.
   */
  private val highlightingPatternsTable = KubernetesLogFormatTableModel(KubernetesLogsGlobalSettings.getInstance().state.logsHighlighters)
  private val filtersTable = JBTable(highlightingPatternsTable).apply {
    autoResizeMode = JTable.AUTO_RESIZE_ALL_COLUMNS
    preferredScrollableViewportSize = JBUI.size(10)
    // Column caps scale with the label font. For example, a 13-point font limits column 0 to 130
    // and columns 2 and 3 to 91.
    getColumn(getColumnName(0)).maxWidth = JBUI.Fonts.label().size * 10
    getColumn(getColumnName(2)).maxWidth = JBUI.Fonts.label().size * 7
    getColumn(getColumnName(3)).maxWidth = JBUI.Fonts.label().size * 7
    // Column 4 gets its own editor and renderer instead of the default text cell.
    columnModel.getColumn(4).cellEditor = LogPatternTableCellEditor(this@KubernetesLogsSettingsPanel, this)
    columnModel.getColumn(4).cellRenderer = LogPatternActionRenderer()
  }
  private val logHighlightersPanel = JPanel(BorderLayout()).apply {
    border = IdeBorderFactory.createTitledBorder(KubernetesBundle.message("k8s.logs.border.title.filters"))
    add(ToolbarDecorator.createDecorator(filtersTable)
          .setAddAction { addHighlighter() }
          .setRemoveAction { deleteHighlighter() }
          .createPanel()
          .also { it.preferredSize = JBUI.size(800, 300) }
          .also { panel -> UIUtil.addBorder(panel, JBUI.Borders.emptyRight(20)) },
        BorderLayout.CENTER)
  }

  private fun addHighlighter() {
    // Returns null when the dialog is cancelled, so nothing is added.
    Messages.showInputDialog(
      KubernetesBundle.message("k8s.logs.dialog.message.enter.new.pattern.exact.match"),
      KubernetesBundle.message("k8s.logs.dialog.title.new.filter.pattern"),
      null)
      ?.let { highlightingPatternsTable.addItem(it) }
  }

  private fun deleteHighlighter() {
    // JTable reports -1 when no row is selected, and that case is skipped.
    filtersTable.selectedRow
      .takeIf { it >= 0 }
      ?.let { highlightingPatternsTable.removeItem(it) }
  }

  init {
    downloadPathSelector.setEmptyText(KubernetesBundle.message("KubernetesLogsSettingsPanel.downloadPath.emptyText"))

    val gridBag = createGridBag()
    add(this, downloadPathRadioButton, downloadPathSelector, gridBag)
    downloadPathValidator.installOn(downloadPathSelector)
    // Revalidates on every keystroke so the error outline follows the typed path rather than
    // waiting for focus loss.
    downloadPathSelector.textField.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        downloadPathValidator.revalidate()
      }
    })

    add(askWhereToDownloadRadioButton, gridBag.nextLine().next().coverLine())

    // Grouping makes the two radio buttons mutually exclusive; either one triggers a refresh of
    // the path field's enabled state.
    ButtonGroup().apply {
      add(downloadPathRadioButton)
      add(askWhereToDownloadRadioButton)
    }
    downloadPathRadioButton.addActionListener { updateDownloadPathUI() }
    askWhereToDownloadRadioButton.addActionListener { updateDownloadPathUI() }

    coverLineLargeVGap(this, timestampedLogNameCheckbox, gridBag)

    coverLineLargeVGap(this, dropAnsiCheckbox, gridBag)

    add(this, KubernetesBundle.message("k8s.logs.setting.logs.RAM.cache.max.size.mb"), maxCacheLogSizeTextField, gridBag)

    add(this, KubernetesBundle.message("k8s.logs.label.log.editor.update.delay.milliseconds"), logEditorUpdateDebounceTextField, gridBag)

    add(logHighlightersPanel, gridBag.nextLine().next().coverLine())
  }

  /**
   * Returns null, meaning no error, when there is no path or when "ask where to download" is
   * chosen. Otherwise the path must name an existing directory. A File check that throws counts as
   * invalid, so "/tmp/missing" with the path option selected yields the error.
   */
  private fun validateDownloadPath(): ValidationInfo? {
    return downloadPathSelector.path
      ?.takeIf { downloadPathRadioButton.isSelected }
      ?.runCatching { File(this).takeIf { it.exists() && it.isDirectory } != null }
      ?.getOrDefault(false)
      ?.takeIf { it == false }
      ?.let {
        ValidationInfo(KubernetesBundle.message("KubernetesLogsSettingsPanel.downloadPath.errorMessage"), downloadPathSelector)
      }
  }

  private fun updateDownloadPathUI() {
    // The path field is editable only while a fixed download path is chosen.
    downloadPathSelector.isEnabled = downloadPathRadioButton.isSelected
  }

  override fun isModified(): Boolean {
    val settings = KubernetesLogsSettings.getInstance()
    // Non-numeric text in a number field gives null from toIntOrNull, so it always differs from
    // the stored Int and reports a change that apply then rejects.
    return settings.askWhereToDownload != askWhereToDownloadRadioButton.isSelected
      || settings.timestampedLogName != timestampedLogNameCheckbox.isSelected
      || settings.dropAnsi != dropAnsiCheckbox.isSelected
      || settings.downloadPath != downloadPathSelector.path
      || maxCacheLogSize != maxCacheLogSizeTextField.text.toIntOrNull()
      || logEditorUpdateDebounce != logEditorUpdateDebounceTextField.text.toIntOrNull()
      || highlightingPatternsTable.logsHighlighters != KubernetesLogsGlobalSettings.getInstance().logsHighlighters
  }

  override fun apply() {
    // Empty or non-numeric text is rejected before anything is stored, while isModified only sees
    // the field as differing (toIntOrNull gives null).
    val newMaxCacheLogSize = maxCacheLogSizeTextField.text.toIntOrNull()
      ?: throw ConfigurationException(KubernetesBundle.message("KubernetesLogsSettingsPanel.number.errorMessage"), KubernetesBundle.message("k8s.logs.setting.logs.RAM.cache.max.size.mb"))
    val newLogEditorUpdateDebounce = logEditorUpdateDebounceTextField.text.toIntOrNull()
      ?: throw ConfigurationException(KubernetesBundle.message("KubernetesLogsSettingsPanel.number.errorMessage"), KubernetesBundle.message("k8s.logs.label.log.editor.update.delay.milliseconds"))
    val settings = KubernetesLogsSettings.getInstance()
    // The four KubernetesLogsSettings values are written only after both numbers have been parsed.
    settings.askWhereToDownload = askWhereToDownloadRadioButton.isSelected
    settings.downloadPath = downloadPathSelector.path
    settings.timestampedLogName = timestampedLogNameCheckbox.isSelected
    settings.dropAnsi = dropAnsiCheckbox.isSelected
    maxCacheLogSize = newMaxCacheLogSize
    logEditorUpdateDebounce = newLogEditorUpdateDebounce
    // The table's list is stored as the new highlighter set.
    KubernetesLogsGlobalSettings.getInstance().logsHighlighters = highlightingPatternsTable.logsHighlighters
  }

  override fun reset() {
    val settings = KubernetesLogsSettings.getInstance()
    (if (settings.askWhereToDownload) askWhereToDownloadRadioButton else downloadPathRadioButton).isSelected = true
    val downloadPath = settings.downloadPath
    downloadPathSelector.setText(downloadPath)

    timestampedLogNameCheckbox.isSelected = settings.timestampedLogName

    dropAnsiCheckbox.isSelected = settings.dropAnsi

    logEditorUpdateDebounceTextField.text = logEditorUpdateDebounce.toString()

    maxCacheLogSizeTextField.text = maxCacheLogSize.toString()

    // The table receives its own mutable copy, so editing rows does not alter the stored list
    // before apply.
    highlightingPatternsTable.logsHighlighters = KubernetesLogsGlobalSettings.getInstance().logsHighlighters.toMutableList()

    // Setting isSelected programmatically fires no ActionEvent, so the radio listeners do not run
    // here and the enabled state must be refreshed directly.
    updateDownloadPathUI()

    // The stored path is checked right away, so a stale directory shows an error as soon as the
    // panel opens.
    downloadPathValidator.enableValidation()
    downloadPathValidator.revalidate()
    // When no path is stored, the validator is additionally set to start on focus loss.
    downloadPath ?: run { downloadPathValidator.andStartOnFocusLost() }
  }

  /**
   * Resolves the service instance on each read; the settings fields above keep the instance
   * obtained at construction.
   */
  private val globalSettings: KubernetesApiGlobalSettings
    get() = KubernetesApiGlobalSettings.getInstance()

  /**
   * Reads and writes pass straight through to the global API settings, with no local copy.
   */
  private var maxCacheLogSize: Int
    get() = maxCacheLogSizeSettings.maxCacheLogSize
    set(value) {
      maxCacheLogSizeSettings.maxCacheLogSize = value
    }

  /**
   * Same pass-through as maxCacheLogSize, for the editor update delay.
   */
  private var logEditorUpdateDebounce: Int
    get() = logEditorUpdateDebounceSettings.logEditorUpdateDebounce
    set(value) {
      logEditorUpdateDebounceSettings.logEditorUpdateDebounce = value
    }

  /**
   * Nothing to release here; the panel serves only as the parent Disposable for the browse field
   * and the validator.
   */
  override fun dispose() {}
}
