/*
 * Supplies the IDE with base content for plain Kubernetes files, so that editor changes can be
 * compared against the stored text. Both the support check and text loading run inside read
 * actions, and the base has no revision number.
 */
package com.intellij.kubernetes.view.vfs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.history.VcsRevisionNumber
import com.intellij.openapi.vcs.impl.VcsBaseContentProvider
import com.intellij.openapi.vfs.VirtualFile

class KubernetesVirtualFileBaseContentProvider(private val project: Project) : VcsBaseContentProvider {

  init {
    ApplicationManager.getApplication().run {
      // Throwing this at construction keeps the extension out of unit tests and headless runs.
      if (isUnitTestMode || isHeadlessEnvironment) throw ExtensionNotApplicableException.create()
    }
  }

  override fun isSupported(file: VirtualFile) = ReadAction.compute<Boolean, RuntimeException> {
    file.isPlainKubernetesFile(project)
  }

  override fun getBaseRevision(file: VirtualFile): VcsBaseContentProvider.BaseContent =
    object : VcsBaseContentProvider.BaseContent {
      // No VCS revision backs this content, so the null revision is reported.
      override fun getRevisionNumber(): VcsRevisionNumber = VcsRevisionNumber.NULL

      // the stored file content serves as the base to compare editor changes against
      override fun loadContent(): String? = ReadAction.compute<String, RuntimeException> {
        LoadTextUtil.loadText(file).toString()
      }
    }
}
