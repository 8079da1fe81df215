/* Stand-in for the IDE host: the editors open in a project, recorded in the order they were opened, with one selected
   file. Nothing is shown; the FileEditorManagerListener topic hears every open, close and selection change. */
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.impl.text.TextEditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import standin.host.HostProject

@Service(Service.Level.PROJECT)
open class FileEditorManagerImpl(private val project: Project) : FileEditorManagerEx(), Disposable {
  private val open = LinkedHashMap<VirtualFile, List<FileEditor>>()
  private var selected: VirtualFile? = null
  private val window = EditorWindow(this)

  private val providers: List<FileEditorProvider> by lazy {
    (project as? HostProject)?.extensions("com.intellij.fileEditorProvider")?.filterIsInstance<FileEditorProvider>() ?: emptyList()
  }


  private val publisher get() = project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER)

  private fun createEditors(file: VirtualFile): List<FileEditor> {
    val accepting = providers.filter { it.accept(project, file) }
    val result = mutableListOf<FileEditor>()
    val hideDefault = accepting.any { it.policy == FileEditorPolicy.HIDE_DEFAULT_EDITOR || it.policy == FileEditorPolicy.HIDE_OTHER_EDITORS }
    if (!hideDefault) {
      FileDocumentManager.getInstance().getDocument(file)?.let { document ->
        result += TextEditorImpl(project, file, EditorFactory.getInstance().createEditor(document, project, file, !file.isWritable))
      }
    }
    accepting.forEach { provider ->
      val editor = provider.createEditor(project, file)
      if (provider.policy == FileEditorPolicy.PLACE_BEFORE_DEFAULT_EDITOR) result.add(0, editor) else result += editor
    }
    return result
  }

  /**
   * The window argument and every option except selectAsCurrent are ignored here, whereas the
   * platform opens the file in the given window and honours focus, preview tab, reuse and tab
   * index.
   */
  override fun openFile(file: VirtualFile, window: EditorWindow?, options: FileEditorOpenOptions): List<FileEditor> {
    val existing = synchronized(open) { open[file] }
    val editors = existing ?: createEditors(file)
    if (existing == null) {
      if (editors.isEmpty()) return emptyList()
      synchronized(open) { open[file] = editors }
      publisher.fileOpened(this, file)
    }
    if (options.selectAsCurrent || selected == null) select(file)
    return editors
  }

  private fun select(file: VirtualFile?) {
    val old = selected
    if (old == file) return
    selected = file
    val event = FileEditorManagerEvent(this, old, old?.let { synchronized(open) { open[it] }?.firstOrNull() },
                                       file, file?.let { synchronized(open) { open[it] }?.firstOrNull() })
    publisher.selectionChanged(event)
  }

  override fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> =
    openFile(file, null, FileEditorOpenOptions(requestFocus = focusEditor, reuseOpen = true)).toTypedArray()

  override fun openEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean): List<FileEditor> {
    val editors = openFile(descriptor.file, null, FileEditorOpenOptions(requestFocus = focusEditor, reuseOpen = true))
    editors.filterIsInstance<TextEditor>().firstOrNull()?.let { descriptor.navigateIn(it.editor) }
    return editors
  }

  override fun openTextEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean): Editor? =
    openEditor(descriptor, focusEditor).filterIsInstance<TextEditor>().firstOrNull()?.editor

  override fun getSelectedTextEditor(): Editor? =
    selected?.let { synchronized(open) { open[it] } }?.filterIsInstance<TextEditor>()?.firstOrNull()?.editor

  override fun getSelectedFiles(): Array<VirtualFile> = selected?.let { arrayOf(it) } ?: VirtualFile.EMPTY_ARRAY

  override fun getOpenFiles(): Array<VirtualFile> = synchronized(open) { open.keys.toTypedArray() }

  override fun isFileOpen(file: VirtualFile): Boolean = synchronized(open) { file in open }

  override fun closeFile(file: VirtualFile) {
    val editors = synchronized(open) { open.remove(file) } ?: return
    if (selected == file) select(synchronized(open) { open.keys.lastOrNull() })
    editors.forEach { Disposer.dispose(it) }
    publisher.fileClosed(this, file)
  }

  /**
   * Here this is always the file's first editor, whereas the platform gives the editor tab
   * currently selected for that file.
   */
  override fun getSelectedEditor(file: VirtualFile): FileEditor? = synchronized(open) { open[file] }?.firstOrNull()

  override fun getSelectedEditors(): Array<FileEditor> =
    selected?.let { getSelectedEditor(it) }?.let { arrayOf(it) } ?: FileEditor.EMPTY_ARRAY

  override fun getEditors(file: VirtualFile): Array<FileEditor> = getAllEditors(file)

  override fun getAllEditors(file: VirtualFile): Array<FileEditor> = synchronized(open) { open[file] }?.toTypedArray() ?: FileEditor.EMPTY_ARRAY

  override fun getAllEditors(): Array<FileEditor> = synchronized(open) { open.values.flatten().toTypedArray() }

  override fun getProject(): Project = project

  override val currentFile: VirtualFile? get() = selected

  override fun dispose() {
    openFiles.forEach { closeFile(it) }
  }
}
