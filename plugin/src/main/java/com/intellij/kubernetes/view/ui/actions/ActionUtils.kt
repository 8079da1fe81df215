/*
 * Typed accessors over the IDE's action data. Each one reads a single data key from a DataContext
 * or AnActionEvent and narrows the result to the expected type. A missing value or one of a
 * different type yields null, or an empty list for the plural forms, so callers never handle raw
 * Object data.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.psi.YAMLFile

/**
 * Returns null when the selection is not a CheckedDisposable.
 */
internal val DataContext.selectedItem: CheckedDisposable?
  get() = getData(PlatformDataKeys.SELECTED_ITEM) as? CheckedDisposable

/**
 * Selected elements that are not CheckedDisposable are dropped, and a missing key gives an empty
 * list, never null.
 */
internal val DataContext.selectedItems: List<CheckedDisposable>
  get() = getData(PlatformCoreDataKeys.SELECTED_ITEMS)?.filterIsInstance<CheckedDisposable>() ?: emptyList()

internal val DataContext.project: Project?
  get() = getData(CommonDataKeys.PROJECT)

internal val AnActionEvent.selectedItem: CheckedDisposable?
  get() = dataContext.selectedItem

internal val AnActionEvent.fileEditor: FileEditor?
  get() = getData(PlatformCoreDataKeys.FILE_EDITOR)

internal val AnActionEvent.virtualFile: VirtualFile?
  get() = getData(CommonDataKeys.VIRTUAL_FILE)

/**
 * Turns the file array into a list, with an empty list when no files are in the context.
 */
internal val AnActionEvent.virtualFiles: List<VirtualFile>
  get() = getData(CommonDataKeys.VIRTUAL_FILE_ARRAY)?.toList() ?: emptyList()

internal val AnActionEvent.psiFile: PsiFile?
  get() = getData(CommonDataKeys.PSI_FILE)

/**
 * Returns null when there is no PSI file or it is not YAML.
 */
internal val AnActionEvent.yamlFile: YAMLFile?
  get() = psiFile as? YAMLFile

/**
 * Returns null when there is no editor or it does not implement EditorEx.
 */
internal val AnActionEvent.editorEx: EditorEx?
  get() = getData(CommonDataKeys.EDITOR) as? EditorEx
