/*
 * Builds an editor banner for a file when getKustomizeStrategicMergePatchReferences finds
 * references for its PSI file, and links the banner to the elements those references come from. It
 * returns no banner in dumb mode, when the file has no PSI, or when there are no references. One
 * reference gets a plain action label. Several references get a drop-down link whose list popup
 * shows each element's file by a unique path, and choosing an entry opens that element in the
 * editor.
 */
package com.intellij.kubernetes.ui

import com.intellij.kubernetes.getKustomizeStrategicMergePatchReferences
import com.intellij.kubernetes.vfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.openInEditor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.UniqueVFilePathBuilder
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotifications
import com.intellij.ui.JBColor
import com.intellij.ui.components.labels.DropDownLink
import com.intellij.util.IconUtil
import javax.swing.Icon
import javax.swing.JPanel

/**
 * EditorNotifications uses this key to tell this provider's panels apart from other providers'
 * panels.
 */
private val KEY = Key.create<EditorNotificationPanel>("kubernetes.kustomize.resources.notification")

class KustomizePatchNotificationProvider : EditorNotifications.Provider<EditorNotificationPanel>() {

    override fun getKey(): Key<EditorNotificationPanel> = KEY

    override fun createNotificationPanel(file: VirtualFile, fileEditor: FileEditor, project: Project): EditorNotificationPanel? {
        // The provider does not implement DumbAware, and it skips the banner while indexes are
        // being built.
        if (DumbService.isDumb(project)) return null
        val element = PsiManager.getInstance(project).findFile(file) ?: return null
        // An empty reference list is treated the same as no result, so the file gets no banner.
        val references = getKustomizeStrategicMergePatchReferences(element).takeIf { it.isNotEmpty() } ?: return null
        // subclass exposes the protected links panel so a drop-down link can be added to it
        return object : EditorNotificationPanel(JBColor.PanelBackground) {
            val linksPanel: JPanel
                get() = myLinksPanel
        }
            .apply {
                setText(KubernetesBundle.message("KustomizePatchNotificationProvider.message"))
                // With exactly one reference, the label shows the referencing file's name. If that
                // file is null, the panel shows only the message text.
                if (references.size == 1) {
                    val reference = references.first()
                    val psiElement = reference.element
                    val referenceFile = psiElement.containingFile
                    referenceFile?.let {
                        createActionLabel(it.name) { psiElement.openInEditor() }
                    }
                }
                else {
                    val link = DropDownLink(
                        KubernetesBundle.message("KustomizePatchNotificationProvider.popup.title")
                    ) {
                        // Only elements that resolve to a virtual file form the search scope, so
                        // unique paths are worked out only among the referencing files.
                        val files = references.mapNotNull { it.element.vfsFile }
                        val scope = GlobalSearchScope.filesScope(project, files)
                        val uniquePathBuilder = UniqueVFilePathBuilder.getInstance()
                        // Invalid elements and elements with no containing file are dropped here,
                        // so the name fallback in getTextFor always has a file to read.
                        val popup = object : BaseListPopupStep<PsiElement>(null, references.map { it.element }
                            .filter { it.isValid && it.containingFile != null }) {

                            override fun getTextFor(psiElement: PsiElement): String {
                                return psiElement.vfsFile?.let { vfsFile ->
                                    uniquePathBuilder.getUniqueVirtualFilePath(project, vfsFile, scope)
                                } ?: psiElement.containingFile.name
                            }

                            // doFinalStep closes the popup before the runnable opens the chosen
                            // element.
                            override fun onChosen(selectedValue: PsiElement, finalChoice: Boolean): PopupStep<*> {
                                return doFinalStep(Runnable { selectedValue.openInEditor() })
                            }

                            // The return inside let exits getIconFor with the file icon. An
                            // element with no virtual file gets a null icon.
                            override fun getIconFor(psiElement: PsiElement): Icon? =
                                psiElement.vfsFile?.let { vfsFile ->
                                    return IconUtil.getIcon(vfsFile, 0, project)
                                }
                        }
                        // This lambda gives the DropDownLink its popup, built from the references
                        // captured when the panel was created.
                        JBPopupFactory.getInstance().createListPopup(popup)
                    }
                    // The link goes straight into the links panel because createActionLabel only
                    // makes plain labels.
                    linksPanel.add(link)
                }
            }
    }

}
