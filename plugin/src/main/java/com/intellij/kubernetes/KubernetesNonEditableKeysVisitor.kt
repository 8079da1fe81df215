/*
 * Wraps another visitor and passes an element on only when the field for its top-level mapping key
 * is editable. Elements that have no such key or no meta type are skipped without being forwarded.
 */
package com.intellij.kubernetes

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider

class KubernetesNonEditableKeysVisitor(private val metaTypeProvider: YamlMetaTypeProvider,
                                       private val delegate: PsiElementVisitor) : PsiElementVisitor() {
  override fun visitElement(element: PsiElement?) {
    if (element == null) return
    val ourKey = element.getTopLevelMapping() ?: return

    val metaTypeProxy = metaTypeProvider.getMetaTypeProxy(ourKey) ?: return

    val field = metaTypeProxy.field
    if (field.isEditable) {
      delegate.visitElement(element)
    }
  }
}
