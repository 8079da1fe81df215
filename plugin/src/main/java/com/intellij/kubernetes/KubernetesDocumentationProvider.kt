/*
 * Builds the HTML quick-documentation text for keys and types in Kubernetes YAML, taking
 * descriptions and spec info from the project's Kubernetes model. Only files that pass
 * isKubernetesYaml are handled, and only meta types that are KubernetesModelDefinition; other
 * types get null.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.KubernetesModelDefinition
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.meta.impl.YamlDocumentationProviderBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.meta.model.YamlUnstructuredClass

class KubernetesDocumentationProvider : YamlDocumentationProviderBase() {

  override fun getMetaTypeProvider(element: PsiElement): YamlMetaTypeProvider? = getMetaTypeProvider(element.project)

  override fun isRelevant(element: PsiElement): Boolean = isKubernetesYaml(element.containingFile)

  override fun getDocumentation(project: Project, type: YamlMetaType, field: Field?): String? {
    if (type !is KubernetesModelDefinition) return null

    // Free-name fields whose default type is string or unstructured get a fixed bundle text
    // instead of model docs. Other free-name fields continue and are shown with an any-name
    // placeholder.
    if (field != null && field.isAnyNameAllowed) {
      if (field.defaultType == YamlStringType.getInstance()) return KubernetesBundle.getText("KubernetesDocumentationProvider.any.combination")
      if (field.defaultType == YamlUnstructuredClass.getInstance()) return KubernetesBundle.getText("KubernetesDocumentationProvider.unstructured.object")
    }

    val definitionAccessor = KubernetesModelAccessor.getInstance(project)
    val model = definitionAccessor.model
    val specDefinition = type.specInfo ?: model.mainSpecInfo

    // The spec label prefers title plus version, then the spec file moniker shortened to 40
    // characters, then nothing. It follows the type or field heading. Types without their own spec
    // info use the model's main spec.
    val specDescription = when {
      specDefinition.version != null && specDefinition.title != null -> "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;${specDefinition.title} ${specDefinition.version}&gt;"
      specDefinition.specFileMoniker != null -> "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt; ${StringUtil.shortenPathWithEllipsis(specDefinition.specFileMoniker,40)} &gt;"
      else -> ""
    }

    val description = model.getDescription(type, field)?.processHyperlinks()
      ?: KubernetesBundle.getText("KubernetesDocumentationProvider.no.description.message")

    // With no field, the heading is the bold type name. With a field, it is the field name and its
    // type, plus a trailing [] when isMany is set, so a list of Container appears as Container[].
    if (field == null) return "<b>${getTypeNameToShow(type)}</b> ${specDescription}<br><br>$description"

    val arrayMark = if (field.isMany) "[]" else ""
    val fieldName = if (!field.isAnyNameAllowed) field.name else "&lt;any name&gt;"

    return "<b>${fieldName}:</b>&nbsp;&nbsp;<code>${getTypeNameToShow(field.defaultType)}$arrayMark</code> ${specDescription}<br><br>$description"
  }

  private fun getTypeNameToShow(type: YamlMetaType): String {
    return (type as? YamlScalarType)?.displayName ?: type.typeName
  }
}
