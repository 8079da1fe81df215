/*
 * Virtual file with no content that carries a node's component, selection, presentation and id to
 * the editor. showContentInEditor matches these files by nodeId to reuse an open tab.
 */
package com.intellij.kubernetes.view.inEditor

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.vfs.VirtualFileWithoutContent
import com.intellij.testFramework.LightVirtualFile

import javax.swing.Icon
import javax.swing.JComponent

internal class KubernetesServicesContentLightVirtualFile(val component: JComponent,
                                                         val selected: Any,
                                                         val nodePresentation : ItemPresentation,
                                                         val nodeId : String?,
                                                         val parentDisposable: Disposable) :
  LightVirtualFile(KUBERNETES_CONTENT_NAME.get() as String), VirtualFileWithoutContent {

  override fun getName(): String {
    // The name falls back in order: id, then presentable text, then the default name. For example,
    // a null id with presentable text "nginx" gives "nginx".
    return nodeId ?:  nodePresentation.presentableText ?: KUBERNETES_CONTENT_NAME.get() as String
  }

  fun getIcon(): Icon {
    // Uses the presentation's closed-state icon, or the Kubernetes icon when the presentation has
    // none.
    return nodePresentation.getIcon(false) ?: KubernetesIcons.Kubernetes_Y
  }
}
