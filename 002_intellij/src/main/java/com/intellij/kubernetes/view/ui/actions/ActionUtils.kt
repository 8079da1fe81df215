/*
 * Extension properties that read the selection, file editor, files and editor from an action's
 * data context without naming data keys at each call site. The array lookups fall back to shared
 * empty arrays rather than null. The YAML and EditorEx accessors narrow with safe casts and yield
 * null on a type mismatch.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.ArrayUtil
import org.jetbrains.yaml.psi.YAMLFile

inline val DataContext.selectedItem: Any?
  get() = getData(PlatformDataKeys.SELECTED_ITEM)

inline val DataContext.selectedItems: Array<Any>
  get() = getData(PlatformCoreDataKeys.SELECTED_ITEMS) ?: ArrayUtil.EMPTY_OBJECT_ARRAY

inline val AnActionEvent.selectedItem: Any?
  get() = dataContext.selectedItem

inline val AnActionEvent.fileEditor: FileEditor?
  get() = getData(PlatformCoreDataKeys.FILE_EDITOR)

inline val AnActionEvent.virtualFile: VirtualFile?
  get() = getData(CommonDataKeys.VIRTUAL_FILE)

inline val AnActionEvent.virtualFiles: Array<VirtualFile>
  get() = getData(CommonDataKeys.VIRTUAL_FILE_ARRAY) ?: VirtualFile.EMPTY_ARRAY

inline val AnActionEvent.psiFile: PsiFile?
  get() = getData(CommonDataKeys.PSI_FILE)

/**
 * Null both when the context holds no PSI file and when it holds a non-YAML file, so callers
 * cannot tell these cases apart.
 */
val AnActionEvent.yamlFile: YAMLFile?
  get() = psiFile as? YAMLFile

val AnActionEvent.editorEx: EditorEx?
  get() = getData(CommonDataKeys.EDITOR) as? EditorEx
