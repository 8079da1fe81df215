/*
 * Adds a gutter icon to YAML keys whose value the Helm model types as a repository. Clicking the
 * icon runs HelmUpdateRepositoryAction for that repository. The marker appears only when the value
 * text from getEffectiveText is not blank and HelmDependencyRepository.getRemote resolves it to a
 * repository that carries remote data.
 */
package com.intellij.kubernetes.helm

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider
import com.intellij.ide.DataManager
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.helm.model.RepositoryMetaClass
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.actions.HelmUpdateRepositoryAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.util.ConstantFunction
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLKeyValue
import javax.swing.Icon

class HelmRepositoryAnnotator: RelatedItemLineMarkerProvider() {

  override fun getName(): String {
    return KubernetesBundle.message("HelmRepositoryAnnotator.name")
  }

  override fun getIcon(): Icon {
    return KubernetesIcons.HelmArchive
  }

  override fun getLineMarkerInfo(element: PsiElement): RelatedItemLineMarkerInfo<*>? {
    val parent : PsiElement? = element.parent
    // Only the key token of a key-value qualifies, so each entry gets at most one marker, anchored
    // to a leaf element.
    if (element !is LeafPsiElement || element.elementType != YAMLTokenTypes.SCALAR_KEY || parent !is YAMLKeyValue || parent.key != element) {
      return null
    }

    parent.valueHelmMetaType<RepositoryMetaClass>() ?: return null

    val value = parent.value
    val repoUrlOrAlias = value?.let { it.getEffectiveText() }?.takeIf { it.isNotBlank() }
    val repo = HelmDependencyRepository.getRemote(element.project, repoUrlOrAlias)?.takeIf { it.remoteRepoDto != null } ?: return null
    val action = HelmUpdateRepositoryAction(repo)
    return RelatedItemLineMarkerInfo(
      element, element.textRange, KubernetesIcons.HelmUpdateGutter, ConstantFunction(KubernetesBundle.message("HelmUpdateRepositoryAction.text")),
      { e, _ ->
        val ctx = DataManager.getInstance().getDataContext(e.component)
        // The mouse event and the data context of the clicked component are combined into an
        // action event, so the existing update action can be invoked directly.
        val actionEvent = AnActionEvent.createFromInputEvent(e, "ICON_NAVIGATION", null, ctx)
        action.actionPerformed(actionEvent)
      }, GutterIconRenderer.Alignment.RIGHT
    ) { emptyList() }
  }
}
