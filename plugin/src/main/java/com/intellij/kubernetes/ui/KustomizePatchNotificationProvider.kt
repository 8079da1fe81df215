/*
 * Shows an info banner above YAML files recognised as Kustomize strategic merge patches. Its link
 * jumps to the kustomization files that reference the patch. The check is skipped while indexes
 * are being built, and the panel is built lazily by the returned function. On click, the
 * references are resolved: a single reference opens directly, and several are offered in a popup
 * list anchored to the recently clicked component.
 */
package com.intellij.kubernetes.ui

import com.intellij.kubernetes.getKubernetesResolver
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.isKustomizeStrategicMergePatch
import com.intellij.kubernetes.openInEditor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.UniqueVFilePathBuilder
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.JBColor
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.SwingHelper
import java.util.function.Function
import javax.swing.JComponent
import org.jetbrains.yaml.psi.YAMLFile

class KustomizePatchNotificationProvider : EditorNotificationProvider {

  override fun collectNotificationData(project: Project, file: VirtualFile) =
    when {
      // In dumb mode the patch check can't run against indexes, so no notification is offered.
      DumbService.isDumb(project) -> null
      else ->
        PsiManager.getInstance(project).findFile(file)
          ?.takeIf { psiFile ->
            isKustomizeStrategicMergePatch(psiFile)
          }
          ?.let { psiFile ->
            Function<FileEditor, JComponent?> { createNotificationPanel(psiFile, project) }
          }
    }

  @RequiresEdt
  private fun createNotificationPanel(psiFile: PsiFile, project: Project) =
    EditorNotificationPanel(JBColor.PanelBackground, EditorNotificationPanel.Status.Info).apply {
      text = KubernetesBundle.message("KustomizePatchNotificationProvider.message")
      createActionLabel(KubernetesBundle.message("KustomizePatchNotificationProvider.popup.title")) {
        goToKustomization(project, psiFile)
      }
    }

  @RequiresEdt
  private fun goToKustomization(project: Project, psiFile: PsiFile) {
    // Only YAML files can be resolved; any other PSI file makes the link do nothing.
    val file = psiFile as? YAMLFile ?: return
    val references =
      getKubernetesResolver(project).findKustomizeStrategicMergePatchReferences(file)
      ?.toList()
      ?.takeIf { refs -> refs.isNotEmpty() }
      ?: return
    // singleOrNull yields null for two or more references, so three references, for example, take
    // the popup branch.
    val singleRef = references.singleOrNull()
    if (singleRef != null) {
      openInEditor(singleRef
        .element)
    } else {
      val files = references.mapNotNull { singleRef ->
        singleRef
          .element
          .getVfsFile()
      }
      // The scope holds only the referencing files, so UniqueVFilePathBuilder has to tell apart
      // only these files when they share a name.
      val scope = GlobalSearchScope.filesScope(project, files)
      val uniqueFilePathBuilder = UniqueVFilePathBuilder.getInstance()
      // Elements without a containing file are dropped because the popup label may fall back to
      // that file's name. The popup is shown only if a recent mouse event supplies an anchor
      // component.
      GoToKustomizationStep(references.map { it.element }.filter { it.containingFile != null }, uniqueFilePathBuilder, project, scope)
        .let { JBPopupFactory.getInstance().createListPopup(it) }
        .let { popup ->
          SwingHelper.getComponentFromRecentMouseEvent()?.let(popup::showUnderneathOf)
        }
    }
  }
}
