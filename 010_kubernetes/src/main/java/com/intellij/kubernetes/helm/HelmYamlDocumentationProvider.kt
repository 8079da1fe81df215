/*
 * Feeds YAML quick documentation for Helm files from the Helm meta model. An element is relevant
 * only when HelmModelProvider yields a type provider for its containing file. The text is the
 * field's description taken from a HelmObjectMetaClass.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.model.HelmModelProvider
import com.intellij.kubernetes.helm.model.HelmObjectMetaClass
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.meta.impl.YamlDocumentationProviderBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType

class HelmYamlDocumentationProvider : YamlDocumentationProviderBase() {

    override fun getDocumentation(project: Project, type: YamlMetaType, field: Field?): String? {
        // Other meta types yield no documentation, and a null field passes a null name to
        // getDescription.
        val homc = type as? HelmObjectMetaClass
        return homc?.getDescription(field?.name)
    }

    override fun getMetaTypeProvider(element: PsiElement): YamlMetaTypeProvider? =
            HelmModelProvider.getInstance().getYamlTypeProvider(element.containingFile)

    override fun isRelevant(element: PsiElement): Boolean = getMetaTypeProvider(element) != null

}
