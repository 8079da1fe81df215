/*
 * Lets the user paste kubeconfig text into an editor dialog, checks and saves it as a config file,
 * then shows the contexts it defines in a tree dialog. actionPerformed saves open documents,
 * refreshes the loaded configuration under a modal progress, and seeds PasteContextDialog with any
 * non-blank clipboard text. When Add is pressed, the dialog's apply validation writes the editor
 * text into the field's own file and checks it. It then saves the text through the config file
 * manager and loads the saved file's contexts into contextConfig. actionPerformed passes those
 * contexts and their kubeconfig to ContextsTreeDialog.
 */
package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.CommonBundle
import com.intellij.codeInspection.InspectionProfile
import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.codeInspection.ex.InspectionProfileWrapper
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.ContextsConfiguration
import com.intellij.kubernetes.api.KubeConfigEx
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.KubernetesConfigFileManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.createEditorTextField
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.ex.ClipboardUtil
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.EditorTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ThreeState
import java.awt.Dimension
import java.io.IOException
import javax.swing.JComponent

private class KubernetesPasteContextContentAction
  : KubernetesAddContextActionBase() {

  override fun actionPerformed(event: AnActionEvent) {
    // Throws if the event carries no project.
    val project = event.project!!

    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "paste-context-content")

    // Flushes unsaved editor changes to disk so the refresh below reads the current file contents.
    FileDocumentManager.getInstance().saveAllDocuments()

    val apiProvider = KubernetesApiProvider.getInstance(project)
    // Blocks under a modal progress until the refresh has completed.
    runWithModalProgressBlocking(project, KubernetesBundle.message("k8s.config.progress.title.refreshing.config.files")) {
      apiProvider.refreshConfiguration().await()
    }

    // Blank clipboard text becomes null, so the dialog opens empty and focuses the editor instead
    // of the Add button.
    val content = ClipboardUtil.getTextInClipboard()?.takeUnless { it.isBlank() }
    val dialog = PasteContextDialog(project, content)
    if (!dialog.showAndGet()) {
      return
    }

    val contexts = dialog.contexts
    // If no configuration was loaded, an empty KubeConfigEx is passed along with the empty context
    // list.
    val kubeConfig = dialog.contextConfig?.kubeConfig ?: KubeConfigEx()
    val treeDialog = ContextsTreeDialog(project, contexts, kubeConfig, ThreeState.UNSURE);
    if (!treeDialog.showAndGet()) {
      return
    }
  }

  private inner class PasteContextDialog : DialogWrapper {

    private val project: Project
    private val textField: EditorTextField
    /**
     * Null until apply validation succeeds; set only by setContextsFromFile.
     */
    var contextConfig: ContextsConfiguration? = null
      private set(value) { field = value }
    /**
     * Holds the file saved by saveDocument during apply validation.
     */
    var writtenFile: VirtualFile? = null
      private set(value) { field = value }

    private val text: String?

    constructor(project: Project, text: String?): super(true) {
      this.project = project
      val textField = project.createEditorTextField()
      textField.setPreferredSize(Dimension(660, 486))
      this.textField = textField
      this.text = text
      init()
      title = KubernetesBundle.message("group.Kubernetes.AddContexts.text")
      setOKButtonText(CommonBundle.getAddButtonText())
      // Add stays disabled while the editor is blank; the listener below keeps it in step with the
      // text.
      setOKActionEnabled(false)
      textField.addDocumentListener(object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
          setOKActionEnabled(event.document.text.isNotBlank())
        }
      })
      // Runs after the listener is registered, so pasted text fires documentChanged and enables
      // Add at once.
      text?.let { textField.setText(it) }
    }

    /**
     * Empty until contextConfig has been set.
     */
    val contexts: Collection<Context>
      get() = contextConfig?.contexts?.values ?: emptyList()

    override fun show() {
      // Requires the editor's document to have a PSI file, otherwise show throws.
      val baseFile = PsiDocumentManager.getInstance(project).getPsiFile(textField.document)!!
      val customizer = { baseInspectionProfile: InspectionProfile ->
        customize(baseInspectionProfile)
      }
      // super.show runs inside the wrapper, so the dialog's editor is highlighted with the
      // customized profile.
      InspectionProfileWrapper.runWithCustomInspectionWrapper(baseFile, customizer) { super.show() }
    }

    override fun createCenterPanel(): JComponent {
      return panel {
        row {
          cell(textField)
              .label(KubernetesBundle.message("action.Kubernetes.PasteContextContent.editor.dialog.row.title"),
                  LabelPosition.TOP)
              .align(AlignX.FILL)
              .align(AlignY.FILL)
              .validationOnApply {
                // Any throwable from these three steps becomes a validation error, and the dialog
                // stays open. The result of validateDocument is discarded, so the stored contexts
                // come only from the saved file.
                try {
                  validateDocument(it.document)
                  setContextsFromFile(this@PasteContextDialog, saveDocument(it.document))
                  null
                }
                catch (e: Throwable) {
                  error(e.localizedMessage)
                }
              }
        }.resizableRow()
      }


    }

    override fun getPreferredFocusedComponent(): JComponent? {
      // With pasted text, focus goes to the default button (or the standard choice if there is
      // none) so Enter confirms; otherwise it goes to the editor.
      return if (text != null) this.rootPane?.defaultButton ?: super.getPreferredFocusedComponent() else textField
    }

    // The dialog's editor uses a copy of the profile with the unknown-resources inspection turned off
    private fun customize(baseProfile: InspectionProfile): InspectionProfileWrapper {
      val profile = InspectionProfileImpl("dialog profile")
      // The cast throws if the base profile is not an InspectionProfileImpl.
      profile.copyFrom(baseProfile as InspectionProfileImpl)
      profile.initInspectionTools(project)
      // If the inspection is not registered, the copied profile is left as is.
      profile.getToolsOrNull("KubernetesUnknownResourcesInspection", project)?.isEnabled = false
      return InspectionProfileWrapper(profile)
    }

    private fun validateDocument(document: Document): ContextsConfiguration? =
      runWithModalProgressBlocking(
        project,
        KubernetesBundle.message("group.Kubernetes.AddContexts.getting.contexts.progressTitle")
      ) {
        // Throws unless the editor's document is backed by a virtual file.
        val kubeConfigFile = FileDocumentManager.getInstance().getFile(document)!!
        edtWriteAction {
          // The write goes through a write action and puts the current editor text into the
          // field's file, so checkConfiguration reads what the user typed.
          kubeConfigFile.setBinaryContent(document.text.toByteArray())
        }
        val apiProvider = KubernetesApiProvider.getInstanceAsync(project)
        apiProvider.checkConfiguration(kubeConfigFile)
      }


    private fun saveDocument(document: Document): VirtualFile {
      val configManager = KubernetesConfigFileManager.getInstance(project)
      val file =
        configManager.saveConfigFile(document.text)
        ?: throw IOException("Failed to save config file")
      writtenFile = file
      return file
    }

    private fun setContextsFromFile(dialog: PasteContextDialog, kubeConfigFile: VirtualFile) {
      runWithModalProgressBlocking(
        dialog.project,
        KubernetesBundle.message("group.Kubernetes.AddContexts.getting.contexts.progressTitle")
      ) {
        val apiProvider =  KubernetesApiProvider.getInstanceAsync(dialog.project)
        // Checks the file that was just saved, not the editor's own file, and stores the result
        // that the contexts getter reads.
        dialog.contextConfig = apiProvider.checkConfiguration(kubeConfigFile)
      }

    }
  }

}
