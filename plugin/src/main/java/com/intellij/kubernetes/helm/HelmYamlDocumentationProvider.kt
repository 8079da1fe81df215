/*
 * Feeds Helm model descriptions into YAML quick documentation. An element counts as relevant only
 * when HelmModelProvider gives a meta type provider for its containing file.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.model.HelmModelProvider
import com.intellij.kubernetes.helm.model.HelmObjectMetaClass
import com.intellij.kubernetes.processMarkdown
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.meta.impl.YamlDocumentationProviderBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType

// yaml documentation provider for files described by the helm model
class HelmYamlDocumentationProvider : YamlDocumentationProviderBase() {

  override fun getDocumentation(project: Project, type: YamlMetaType, field: Field?): String? {
    // Only HelmObjectMetaClass types give text. The field name, or null when no field is given,
    // selects the description, which is then rendered as Markdown.
    return (type as? HelmObjectMetaClass)?.let {
      it.getDescription(field?.name)
    }?.let { processMarkdown(it) }
  }

  override fun getMetaTypeProvider(element: PsiElement): YamlMetaTypeProvider? {
    return HelmModelProvider.getInstance().getMetaTypeProvider(element.containingFile)
  }

  override fun isRelevant(element: PsiElement): Boolean {
    return getMetaTypeProvider(element) != null
  }
}
