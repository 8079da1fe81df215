/*
 * Offers a Helm-icon intention on dependency entries in a Helm chart YAML file. When chosen, it
 * runs the registered Kubernetes.HelmDependencyUpdate action against the editor. isAvailable
 * decides visibility from the meta type of the nearest YAML key-value. invoke makes no PSI edits
 * itself and only forwards to that action.
 */
package com.intellij.kubernetes.ui.intentions

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.helmMetaTypeProvider
import com.intellij.kubernetes.helm.model.DependenciesMetaClass
import com.intellij.kubernetes.helm.model.DependenciesV1MetaClass
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import javax.swing.Icon
import org.jetbrains.yaml.psi.YAMLKeyValue

class HelmUpdateDependenciesIntentionAction : PsiElementBaseIntentionAction(), Iconable {

  override fun getFamilyName(): String = KubernetesBundle.message("HelmUpdateDependenciesIntentionAction.family.name")

  override fun getText(): String = KubernetesBundle.message("HelmUpdateDependenciesIntentionAction.text")

  /**
   * The preview is empty because the work happens in the delegated action, not in the file text.
   */
  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY

  override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
    if (editor == null) return
    // The !! throws if no action is registered under this id, and the place string marks the call
    // as coming from the intention menu.
    val action: AnAction = ActionManager.getInstance().getAction("Kubernetes.HelmDependencyUpdate")!!
    ActionUtil.invokeAction(action, editor.component, "IntentionMenu", null, null)
  }

  override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean {
    val metaTypeProvider = element.containingFile.helmMetaTypeProvider ?: return false
    val keyVal = element.getTypedAncestorOrSelf(YAMLKeyValue::class.java) ?: return false
    // A null meta type falls into the first branch below, which hides the intention.
    val metaType = metaTypeProvider.getKeyValueMetaType(keyVal)?.metaType
    return when (metaType) {
      !is DependenciesMetaClass -> false
      is DependenciesV1MetaClass -> {
        val chartManager = project.service<ChartManager>()
        val chartFile = element.getVfsFile() ?: return false
        val chart = chartManager.findChartByRelatedFile(chartFile)
        val apiVersion = chart?.model?.apiVersion
        apiVersion == "v1"
      }
      else -> true
    }
  }

  override fun getIcon(flags: Int): Icon = KubernetesIcons.Helm

}
