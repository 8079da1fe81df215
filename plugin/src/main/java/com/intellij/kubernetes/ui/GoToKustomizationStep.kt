/*
 * Lists candidate kustomization elements in a popup and opens the chosen one in an editor. Each
 * entry is labelled by a file path made unique within the given search scope. Elements without a
 * virtual file fall back to their containing file's name and get no icon.
 */
package com.intellij.kubernetes.ui

import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.openInEditor
import com.intellij.openapi.fileEditor.UniqueVFilePathBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.IconUtil
import javax.swing.Icon

internal class GoToKustomizationStep(values: List<PsiElement>,
                                     private val uniqueVFilePathBuilder: UniqueVFilePathBuilder,
                                     private val project: Project,
                                     private val searchScope: GlobalSearchScope) : BaseListPopupStep<PsiElement>(null, values) {

  override fun getTextFor(value: PsiElement): String {
    val vfsFile = value.getVfsFile()
    // With no virtual file, the label uses the PSI file name, which needs a non-null
    // containingFile; the caller filters out elements that lack one.
    return if (vfsFile == null) {
      value
        .containingFile
        .name
    } else {
      uniqueVFilePathBuilder.getUniqueVirtualFilePath(project, vfsFile, searchScope)
    }
  }

  override fun onChosen(selectedValue: PsiElement, finalChoice: Boolean): PopupStep<*>? = doFinalStep {
    openInEditor(selectedValue)
  }

  override fun getIconFor(value: PsiElement): Icon? =
    value
      .getVfsFile()
      ?.let { vfsFile ->
        IconUtil.getIcon(vfsFile, 0, project)
      }
}
