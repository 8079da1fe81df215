/* Stand-in for the IDE host: a window of editor tabs; there is one, the whole editor area. */
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.VirtualFile

class EditorWindow internal constructor(val manager: FileEditorManager) {
  val selectedFile: VirtualFile? get() = manager.selectedFiles.firstOrNull()
}
