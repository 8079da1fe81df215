/*
 * Shows a project-modal dialog where the user picks which of a chart's values files and what extra
 * inline values apply to a Helm command, and saves the choice back to the chart on OK. The dialog
 * starts from the chart's effective parameters: chosen files go into a one-column table model, and
 * the inline text goes into a field bound to a text area. An add popup offers only the available
 * files that are not yet in the table. The "do not ask" checkbox reads and writes the chart's
 * showConfigDialog flag in project settings, inverted. getHelmParameters builds the result from
 * the table rows and the text.
 */
package com.intellij.kubernetes.ui

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.EffectiveHelmParameters
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.DoNotAskOption
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.openapi.ui.popup.MnemonicNavigationFilter
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.SpeedSearchFilter
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.rows
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import org.jetbrains.annotations.Nls

import javax.swing.Icon
import javax.swing.JComponent

class HelmCommandParametersDialog(val project: Project,
                                  val chart: Chart,
                                  @Nls commandTitle: String?)
  : DialogWrapper(project, false, DialogWrapper.IdeModalityType.PROJECT) {

  /**
   * Holds the chosen values files in order. Its single unnamed column shows each file relative to
   * the chart base dir, and both the add popup and getHelmParameters read its items.
   */
  private val valuesFilesModel: ListTableModel<VirtualFile>
  private var valuesText: String

  init {
    // Without a command title the default title and OK label are used; a given title also switches
    // the OK button to the custom label.
    title = commandTitle ?: message("HelmCommandParametersDialog.default.title")
    if (commandTitle != null) {
      setOKButtonText(message("HelmCommandParametersDialog.ok.button.title"))
    }
    setDoNotAskOption(object : DoNotAskOption.Adapter() {
      override fun getDoNotShowMessage(): String {
        return message("HelmCommandParametersDialog.do.not.show.message")
      }

      override fun isSelectedByDefault(): Boolean {
        // Ticked only when the chart already has stored parameters with showConfigDialog false; a
        // chart with no stored parameters starts unticked.
        val parameters = KubernetesProjectSettings.getInstance(project).getHelmParameters(chart)
        return parameters != null && parameters.showConfigDialog.not()
      }

      override fun rememberChoice(isSelected: Boolean, exitCode: Int) {
        // Stores the inverse of the checkbox, so ticking it sets showConfigDialog to false, and
        // creates the chart's parameter entry if there is none.
        KubernetesProjectSettings.getInstance(project).getOrCreateHelmParameters(chart).showConfigDialog = isSelected.not()
      }
    })
    valuesFilesModel = ListTableModel<VirtualFile>(object : ColumnInfo<VirtualFile, String>("") {
      override fun valueOf(item: VirtualFile?): String? {
        return item?.let { getRelativePath(it) }
      }
    })
    chart.effectiveHelmParameters.let {
      // Seeds the table and text from the chart's current parameters; null values become an empty
      // string.
      it.valuesFiles.forEach { valuesFilesModel.addRow(it) }
      valuesText = it.values ?: ""
    }
    // Must run after the model and valuesText are set, because it builds the center panel, which
    // reads both.
    init()
    valuesText = ""
  }

  /**
   * The ArrayList constructor copies the items, so later table edits do not change the returned
   * parameters.
   */
  fun getHelmParameters() = EffectiveHelmParameters(ArrayList(valuesFilesModel.items), valuesText)

  override fun createCenterPanel(): JComponent {
    val valuesFiles = TableView<VirtualFile>(valuesFilesModel).apply {
      visibleRowCount = 5
      setShowGrid(false)
      tableHeader = null
      // The empty text tells apart a chart that has no values files at all from one where none are
      // chosen yet.
      emptyText.text =
        if (chart.availableValuesFiles.isEmpty()) message("HelmCommandParametersDialog.values.files.table.empty.text.no.files.exist")
        else message("HelmCommandParametersDialog.values.files.table.empty.text")
    }
    // The add button stays enabled while fewer files are chosen than are available, and remove
    // stays enabled while any row exists.
    val valuesFilesPanel = ToolbarDecorator.createDecorator(valuesFiles)
      .setAddAction { button ->
        PopupFactoryImpl.getInstance()
          .createListPopup(object : ListPopupStep<VirtualFile> {
            override fun getTitle(): String {
              return message("HelmCommandParametersDialog.values.files.popup.title")
            }

            override fun onChosen(selectedValue: VirtualFile?, finalChoice: Boolean): PopupStep<*>? {
              // Appends the picked file as the last row, so it comes after the files already
              // listed.
              valuesFilesModel.addRow(selectedValue)
              return PopupStep.FINAL_CHOICE
            }

            override fun hasSubstep(selectedValue: VirtualFile?): Boolean {
              return false
            }

            override fun canceled() {
            }

            override fun isMnemonicsNavigationEnabled(): Boolean {
              return false
            }

            override fun getMnemonicNavigationFilter(): MnemonicNavigationFilter<VirtualFile>? {
              return null
            }

            override fun isSpeedSearchEnabled(): Boolean {
              return false
            }

            override fun getSpeedSearchFilter(): SpeedSearchFilter<VirtualFile>? {
              return null
            }

            override fun isAutoSelectionEnabled(): Boolean {
              return false
            }

            override fun getFinalRunnable(): Runnable? {
              return null
            }

            override fun getValues(): MutableList<VirtualFile> {
              // Offers only the files not already chosen; for example, with a, b and c available
              // and b in the table, the popup lists a and c.
              return (chart.availableValuesFiles - valuesFilesModel.items.toSet()).toMutableList()
            }

            override fun isSelectable(value: VirtualFile?): Boolean {
              return true
            }

            override fun getIconFor(value: VirtualFile?): Icon {
              return KubernetesIcons.HelmValues
            }

            override fun getTextFor(value: VirtualFile): String {
              // Falls back to the bare file name when no path relative to the chart base dir can
              // be computed.
              return getRelativePath(value) ?: value.name
            }

            override fun getSeparatorAbove(value: VirtualFile?): ListSeparator? {
              return null
            }

            override fun getDefaultOptionIndex(): Int {
              return 0
            }
          })
          .show(button.preferredPopupPoint)
      }
      .setAddActionUpdater { valuesFilesModel.items.size < chart.availableValuesFiles.size }
      .setRemoveActionUpdater { valuesFilesModel.items.size > 0 }
      .createPanel()
    return panel {
      row {
        cell(valuesFilesPanel)
          .align(Align.FILL)
          .label("${message("HelmCommandParametersDialog.values.files.table.label")}:", LabelPosition.TOP)
          .comment(message("HelmCommandParametersDialog.values.files.table.comment"))
      }.resizableRow()
      row {
        scrollCell(JBTextArea())
          .align(Align.FILL)
          .rows(5)
          .bindText(::valuesText)
          .label("${message("HelmCommandParametersDialog.additional.values.label")}:", LabelPosition.TOP)
          // -1: the comment is not wrapped
          .comment(message("HelmCommandParametersDialog.additional.values.comment"), -1)
          .applyToComponent {
            // Reuses the table panel's border so both input areas look alike.
            border = valuesFilesPanel.border
            // Placeholder that shows the dotted key=value syntax.
            emptyText.text = "outer.inner=value"
          }
      }.resizableRow()
    }
  }

  /**
   * Builds a path from the chart base dir using '/' separators; null when the file has no path
   * relative to it.
   */
  private fun getRelativePath(it: VirtualFile) =
    FileUtil.getRelativePath(chart.baseDir.path, it.path, '/')

  override fun getHelpId(): String = "Kubernetes.helm.parameters"

  override fun doOKAction() {
    super.doOKAction()
    // Runs after the superclass OK handling, which applies the bound panel, so valuesText already
    // holds the text area contents when the parameters are saved.
    chart.saveHelmParameters(getHelmParameters())
  }
}
