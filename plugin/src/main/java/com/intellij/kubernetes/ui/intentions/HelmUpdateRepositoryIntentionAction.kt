/*
 * Offers a refresh intention on a YAML value that names a remote Helm dependency repository, and
 * runs HelmUpdateRepositoryAction for it. isAvailableFor accepts a repository only when it carries
 * remote repository data. invoke resolves the repository again from the value text before building
 * an action event from the editor's data context.
 */
package com.intellij.kubernetes.ui.intentions

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.RemoteHelmDependencyRepository
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.actions.HelmUpdateRepositoryAction
import com.intellij.model.SideEffectGuard
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.util.EnumSet
import javax.swing.Icon
import org.jetbrains.yaml.psi.YAMLValue

class HelmUpdateRepositoryIntentionAction : HelmDependencyRepositoryIntentionActionBase() {

  override fun getIcon(flags: Int): Icon = AllIcons.Actions.Refresh

  override fun getFamilyName(): String = text

  override fun getText(): String = KubernetesBundle.message("HelmUpdateRepositoryAction.text")

  /**
   * Reading remoteRepoDto runs inside a blocking SideEffectGuard scope that allows INVOKE_LATER
   * side effects.
   */
  override fun isAvailableFor(project: Project, repo: RemoteHelmDependencyRepository): Boolean =
    SideEffectGuard.computeWithAllowedSideEffectsBlocking(EnumSet.of(SideEffectGuard.EffectType.INVOKE_LATER)) {
      repo.remoteRepoDto != null
    }

  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY

  override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
    if (editor == null) return
    val valueEl = element.getTypedAncestorOrSelf(YAMLValue::class.java) ?: return
    // The repository is looked up by the value's effective text, and if no remote repository
    // matches, nothing happens.
    val info = HelmDependencyRepository.getRemote(project, valueEl.getEffectiveText()) ?: return
    val dataContext = DataManager.getInstance().getDataContext(editor.component)
    // The action is called directly with a built event, so it sees the editor's data context under
    // the place name ICON_NAVIGATION.
    val event = AnActionEvent.createFromDataContext("ICON_NAVIGATION", null, dataContext)
    HelmUpdateRepositoryAction(info).actionPerformed(event)
  }


}
