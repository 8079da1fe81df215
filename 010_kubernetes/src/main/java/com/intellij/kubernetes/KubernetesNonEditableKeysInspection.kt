package com.intellij.kubernetes

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.impl.YamlNonEditableKeysInspectionBase

internal class KubernetesNonEditableKeysInspection : YamlNonEditableKeysInspectionBase() {

    override fun getMetaTypeProvider(holder: ProblemsHolder): YamlMetaTypeProvider? = com.intellij.kubernetes.getMetaTypeProvider(holder)

    override fun doBuildVisitor(holder: ProblemsHolder, metaTypeProvider: YamlMetaTypeProvider): PsiElementVisitor {
        val delegate = super.doBuildVisitor(holder, metaTypeProvider)
        // When the base class has nothing to inspect, its empty visitor is passed through
        // unwrapped.
        if (delegate == PsiElementVisitor.EMPTY_VISITOR) {
            return delegate
        }
        return object : PsiElementVisitor() {

            override fun visitElement(element: PsiElement) {
                // Elements with no top-level mapping, or whose mapping has no meta type, are
                // skipped; the base check runs only when the top-level field is editable.
                element.getTopLevelMapping()?.let {
                    metaTypeProvider.getMetaTypeProxy(it)?.let {
                        val field = it.field
                        if (field.isEditable) {
                            delegate.visitElement(element)
                        }
                    }
                }
            }
        }
    }
}
