/*
 * A modal dialog lets the user paste context configuration text into an editor field and checks it
 * when Add is pressed. The OK button is enabled only while the editor is non-empty. On apply, the
 * text is written to the editor's backing file and checked as a contexts configuration. On success
 * the text is stored in contextConfig for the caller to read after the dialog closes. While the
 * dialog is shown, the editor uses a copied inspection profile with one inspection turned off.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.CommonBundle
import com.intellij.codeInspection.InspectionProfile
import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.codeInspection.ex.InspectionProfileWrapper
import com.intellij.kubernetes.api.config.ContextsConfiguration
import com.intellij.kubernetes.api.config.checkConfiguration
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.createEditorTextField
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.EditorTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ValidationInfoBuilder
import java.awt.Dimension
import javax.swing.JComponent

class PasteContextDialog(
  private val project: Project,
  private val text: String?
) : DialogWrapper(true) {

  /**
   * Stays null until a validation on apply succeeds, so a caller can tell a cancelled dialog from
   * an accepted one.
   */
  var contextConfig: ContextConfigText? = null
    private set

  private val textField = createEditorTextField(project).apply {
    preferredSize = Dimension(660, 486)
  }

  init {
    init()
    title = KubernetesBundle.message("group.Kubernetes.AddContexts.text")
    setOKButtonText(CommonBundle.getAddButtonText())
    // Starts disabled, and the listener below re-enables it only for non-empty text, so empty
    // input cannot be submitted.
    isOKActionEnabled = false
    textField.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        isOKActionEnabled = event.document.getTextLength() != 0
      }
    })
    // The listener is attached first so that pre-filled non-empty text fires documentChanged and
    // enables OK at once.
    if (text != null) {
      textField.setText(text)
    }
  }

  override fun show() {
    // The editor document must have a PSI file. The custom profile applies to it only while
    // super.show() runs, and that call blocks while the modal dialog is open.
    val file = PsiDocumentManager.getInstance(project).getPsiFile(textField.document)!!
    InspectionProfileWrapper.runWithCustomInspectionWrapper(file, { profile -> customizeProfile(profile) }) { super.show() }
  }

  override fun createCenterPanel(): JComponent =
    panel {
      row {
        cell(textField)
          .label(KubernetesBundle.message("action.Kubernetes.PasteContextContent.editor.dialog.row.title"), LabelPosition.TOP)
          .align(AlignX.FILL)
          .align(AlignY.FILL)
          .validationOnApply { field -> validateEditorField(field) }
      }.resizableRow()
    }

  /**
   * With pre-filled text, focus goes to the default button so Enter adds it at once; otherwise the
   * editor takes focus for pasting.
   */
  override fun getPreferredFocusedComponent(): JComponent? =
    if (text != null) rootPane?.defaultButton ?: super.getPreferredFocusedComponent()
    else textField

  /**
   * Any exception thrown during validation becomes a ValidationInfo carrying its localized
   * message, which keeps the dialog open; contextConfig is assigned only when nothing was thrown.
   */
  private fun ValidationInfoBuilder.validateEditorField(field: EditorTextField): ValidationInfo? = runCatching {
    validateDocument(field.document)
    contextConfig = ContextConfigText(field.document.text)
  }.exceptionOrNull()?.let { t -> error(t.localizedMessage) }

  private fun validateDocument(document: Document): ContextsConfiguration =
    runWithModalProgressBlocking(
      project,
      KubernetesBundle.message("group.Kubernetes.AddContexts.getting.contexts.progressTitle")
    ) {
      val file = FileDocumentManager.getInstance().getFile(document)!!
      // The text is written inside a write action before the check because checkConfiguration
      // reads the file, not the unsaved document.
      edtWriteAction {
        file.setBinaryContent(document.text.toByteArray())
      }
      // validate the document content written to its file
      return@runWithModalProgressBlocking checkConfiguration(file)
    }

  private fun customizeProfile(baseProfile: InspectionProfile): InspectionProfileWrapper {
    // Works on a copy, so disabling an inspection below leaves the base profile unchanged outside
    // this dialog.
    val profile = InspectionProfileImpl("dialog profile")
    profile.copyFrom(baseProfile as InspectionProfileImpl)
    profile.initInspectionTools(project)
    profile.getToolsOrNull("KubernetesUnknownResourcesInspection", project)?.isEnabled = false
    return InspectionProfileWrapper(profile)
  }

}
