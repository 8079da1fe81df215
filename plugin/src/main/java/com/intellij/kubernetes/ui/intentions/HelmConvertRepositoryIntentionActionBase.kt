package com.intellij.kubernetes.ui.intentions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.RemoteHelmDependencyRepository
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import javax.swing.Icon

/**
 * Base of the intentions that write the repository of a Helm dependency in its other form: the URL of
 * an added repository, or its alias.
 */
abstract class HelmConvertRepositoryIntentionActionBase : HelmDependencyRepositoryIntentionActionBase() {

  /**
   * The value the repository is written as instead; null when there is none.
   */
  protected abstract fun getValueToSwitchTo(project: Project, repo: HelmDependencyRepository): String?

  override fun isAvailableFor(project: Project, repo: RemoteHelmDependencyRepository): Boolean = getValueToSwitchTo(project, repo) != null

  override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
    val value = getRepositoryValue(element) ?: return
    val repo = HelmDependencyRepository.getRemote(project, value.getEffectiveText()) ?: return
    val newValue = getValueToSwitchTo(project, repo) ?: return
    ElementManipulators.handleContentChange(value, newValue)
  }

  override fun getIcon(flags: Int): Icon = AllIcons.Actions.Edit
}
