/*
 * Builds a read-only log viewer over a document with undo turned off, and wires a fast log
 * provider to a LogEditorModel. The order of construction matters: the provider is created first,
 * then the document and editor, then the model, and only after that do log collection and the
 * provider start. Each new batch of logs from the provider passes through its callback into
 * editorModel.handleNewLogsList. A click on the content is mapped to a document offset and sent to
 * the hyperlink info stored on a highlighter.
 */
package com.intellij.kubernetes.logs

import com.intellij.openapi.command.undo.UndoUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

class KubernetesLargeLogsEditorImpl(val stateManager: KubernetesLogStateManager, val jobManager: KubernetesLogJobController):
  KubernetesLargeLogsEditor() {

  private val logProvider = createLogProvider()
  private val project = stateManager.apiModel.project
  internal val document = EditorFactory.getInstance().createDocument("")
  init {
    UndoUtil.disableUndoFor(document)
  }
  /**
   * The cast to EditorImpl is needed because setupEditor uses scrollPane, gutterComponentEx and
   * setViewer.
   */
  internal val editor = EditorFactory.getInstance().createEditor(document, project) as EditorImpl
  init {
    setupEditor()
  }
  val editorModel = LogEditorModel(logProvider, editor, stateManager.coroutineScope, stateManager.apiModel.project)
  init {
    editorModel.startLogCollection()
    logProvider.start()
  }

  private fun setupEditor() {
    editor.settings.isLineNumbersShown = false
    editor.scrollPane.verticalScrollBar.setVisible(false)
    editor.scrollPane.verticalScrollBar.setEnabled(false)
    editor.gutterComponentEx.setPaintBackground(false)
    editor.setViewer(true)
    editor.contentComponent.addMouseListener(createMouseListener())
  }

  private fun createMouseListener(): MouseAdapter =
    object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val point = e.point
        val logicalPosition = editor.xyToLogicalPosition(point)
        val offset = editor.logicalPositionToOffset(logicalPosition)
        // Both bounds are inclusive, so a highlighter spanning 10..20 matches a click at offset 10
        // or at offset 20.
        for (highlighter in DocumentMarkupModel.forDocument(document, project, false).allHighlighters) {
          // the first highlighter covering the click offset decides the navigation
          if (!highlighter.startOffset.let { it > offset }
            && !highlighter.endOffset.let{it < offset} ) {
            highlighter.getUserData(HYPERLINK_INFO_KEY)?.navigate(project)
            break
          }
        }
      }
    }

  /**
   * The callback reads editorModel, which is assigned only after this provider is created, so the
   * provider is started in the last init block.
   */
  override fun createLogProvider(): KubernetesFastLogProvider =
    KubernetesFastLogProvider(stateManager, jobManager) {
      editorModel.handleNewLogsList(it)
  }

  override fun getProject(): Project {
    return project
  }

  override fun getRealEditor(): Editor {
    return editor
  }

  private val fallbackFile by lazy { LightVirtualFile() }

  override fun getFile(): VirtualFile {
    return editor.virtualFile ?: fallbackFile
  }

}
