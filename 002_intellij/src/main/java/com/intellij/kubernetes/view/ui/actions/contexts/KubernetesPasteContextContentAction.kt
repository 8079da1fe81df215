/*
 * Lets the user add Kubernetes contexts by pasting kubeconfig text. The action takes non-blank
 * clipboard text and opens an editor dialog filled with it. When the user confirms, the dialog
 * validates the text by writing it into the editor's backing file under a modal progress and
 * having the API provider check that file. The dialog stores the resulting contexts and kubeConfig
 * in its own properties, and the action passes them on to a tree dialog. While the editor dialog
 * is open, highlighting uses a copy of the inspection profile with the unknown-resources
 * inspection turned off.
 */
package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.CommonBundle
import com.intellij.codeInspection.InspectionProfile
import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.codeInspection.ex.InspectionProfileWrapper
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubeConfigEx
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.createEditorTextField
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ex.ClipboardUtil
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ThreeState
import java.awt.Dimension
import javax.swing.JComponent

internal class KubernetesPasteContextContentAction : KubernetesAddContextActionBase() {

  override fun actionPerformed(e: AnActionEvent) {
    // Throws when the event carries no project.
    val project = e.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "paste-context-content")
    // Blank or whitespace-only clipboard text becomes null, so the dialog opens empty and focus
    // goes to the editor.
    fun getClipboardContents(): String? {
      return ClipboardUtil.getTextInClipboard()
        ?.takeIf { it.isNotBlank() }
    }
    val text = getClipboardContents()
    val editorDialog = PasteContextDialog(project, text)
    if (!editorDialog.showAndGet()) {
      return
    }
    // The contexts come from the in-memory editor file rather than a file on disk, so saving them is on.
    val treeDialog = ContextsTreeDialog(project, editorDialog.contexts, editorDialog.kubeConfig, ThreeState.YES)
    if (!treeDialog.showAndGet()) {
      return
    }
  }

  inner class PasteContextDialog(private val project: Project, private val text: String?) : DialogWrapper(true) {

    private val textField = createEditorTextField(project).apply {
      preferredSize = Dimension(660, 486)
    }
    /**
     * These stay empty until validateDocument succeeds, and the action reads them only after the
     * dialog returns OK.
     */
    var contexts: Collection<Context> = emptyList()
      private set
    var kubeConfig = KubeConfigEx()
      private set

    init {
      init()
      title = KubernetesBundle.message("group.Kubernetes.AddContexts.text")
      setOKButtonText(CommonBundle.getAddButtonText())
      // OK starts disabled, and the listener enables it only while the document has text. Because
      // the prefilled text is set after the listener is attached, that change fires the listener
      // and enables OK.
      setOKActionEnabled(false)
      textField.addDocumentListener(object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
          setOKActionEnabled(event.document.textLength != 0)
        }
      })
      if (text != null) {
        textField.text = text
      }
    }

    override fun show() {
      // Wrapping super.show keeps the custom profile in effect for the whole modal session. The
      // editor document must have a PSI file, or the call throws.
      val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(textField.document)!!
      InspectionProfileWrapper.runWithCustomInspectionWrapper(psiFile, { inspectionProfile -> customize(inspectionProfile) }) {
        super.show()
      }
    }

    override fun createCenterPanel(): JComponent =
      panel {
        row {
          cell(textField)
            .label(KubernetesBundle.message("action.Kubernetes.PasteContextContent.editor.dialog.row.title"), LabelPosition.TOP)
            .align(AlignX.FILL)
            .align(AlignY.FILL)
            .validationOnApply { editor ->
              runCatching { validateDocument(editor.document) }
                .exceptionOrNull()?.let { thrown -> error(thrown.localizedMessage) }
            }
        }.resizableRow()
      }

    /**
     * With prefilled text, the default button gets focus so that Enter accepts at once. Otherwise
     * the editor gets focus for typing.
     */
    override fun getPreferredFocusedComponent(): JComponent? {
      if (text != null) {
        return rootPane?.defaultButton ?: super.getPreferredFocusedComponent()
      }
      else {
        return textField
      }
    }

    // Writes the editor text into its backing file and reads the contexts from that configuration.
    fun validateDocument(document: Document) {
      runWithModalProgressBlocking(project, KubernetesBundle.message("group.Kubernetes.AddContexts.getting.contexts.progressTitle")) {
        // The document must be backed by a virtual file. The write runs inside a write action,
        // because changing file content needs write access.
        val kubeConfigFile = FileDocumentManager.getInstance().getFile(document)!!
        writeAction {
          kubeConfigFile.setBinaryContent(document.text.toByteArray())
        }
        val provider = KubernetesApiProvider.getInstanceAsync(project)
        // The provider reads the file that was just written, so the write above must finish before
        // this call.
        val configuration = provider.checkConfiguration(kubeConfigFile)
        contexts = configuration.contexts.values
        kubeConfig = configuration.kubeConfig
      }
    }

    private fun customize(baseProfile: InspectionProfile): InspectionProfileWrapper {
      val profile = InspectionProfileImpl("dialog profile")
      // The base profile must be an InspectionProfileImpl, or the cast throws. Tools are
      // initialized before the inspection is disabled.
      profile.copyFrom(baseProfile as InspectionProfileImpl)
      profile.initInspectionTools(project)
      profile.disableToolByDefault(listOf("KubernetesUnknownResourcesInspection"), project)
      return InspectionProfileWrapper(profile)
    }
  }

}
