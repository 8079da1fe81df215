/*
 * Reports non-editable keys in Kubernetes YAML by reusing the generic YAML inspection with the
 * Kubernetes meta type provider and wrapping the base visitor in a Kubernetes-specific one.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.impl.YamlNonEditableKeysInspectionBase

internal class KubernetesNonEditableKeysInspection : YamlNonEditableKeysInspectionBase() {

    /**
     * The fully qualified name reaches the package-level function; an unqualified call would
     * resolve to this override and recurse.
     */
    override fun getMetaTypeProvider(holder: ProblemsHolder): YamlMetaTypeProvider? = com.intellij.kubernetes.getMetaTypeProvider(holder)

    override fun doBuildVisitor(holder: ProblemsHolder, metaTypeProvider: YamlMetaTypeProvider): PsiElementVisitor {
        val delegate = super.doBuildVisitor(holder, metaTypeProvider)
        if (delegate == PsiElementVisitor.EMPTY_VISITOR) {
            return delegate
        }
        // The base check runs only where the top-level field is editable.
        return KubernetesNonEditableKeysVisitor(metaTypeProvider, delegate)
    }
}
