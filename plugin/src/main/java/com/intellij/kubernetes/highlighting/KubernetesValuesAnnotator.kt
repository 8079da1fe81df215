/*
 * Colors the values of YAML key-value pairs in Kubernetes YAML files and Helm chart templates by
 * the meta type the Kubernetes schema gives them. The file filter runs first; then the element
 * must be a key-value with a value and a resolved meta type, and that type picks the color. The
 * highlight is a silent informational annotation over the value only, so it adds text attributes
 * without any message.
 */
package com.intellij.kubernetes.highlighting

import com.intellij.kubernetes.getK8sMetaTypeProxy
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.isKubernetesYaml
import com.intellij.kubernetes.model.KubernetesApiVersionType
import com.intellij.kubernetes.model.KubernetesCompoundModelDefinition
import com.intellij.kubernetes.model.KubernetesResourceKindType
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.project.DumbAware
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.meta.model.YamlBooleanType
import org.jetbrains.yaml.meta.model.YamlEnumType
import org.jetbrains.yaml.meta.model.YamlIntegerType
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * Being DumbAware, it also runs while indexes are being built.
 */
class KubernetesValuesAnnotator : Annotator, DumbAware {

    override fun annotate(element: PsiElement, holder: AnnotationHolder) {
        val containingFile = holder.currentAnnotationSession.file
        // Files that are neither Kubernetes YAML nor chart templates are skipped before any PSI
        // inspection.
        if (!isKubernetesYaml(containingFile) && !Chart.isChartsTemplateFile(containingFile.virtualFile)) return

        val value = (element as? YAMLKeyValue)?.value ?: return
        val metaTypeProxy = value.getK8sMetaTypeProxy() ?: return
        val metaType = metaTypeProxy.metaType ?: return
        // Branches are tried in order and the first match wins; types with no color end the method
        // without an annotation.
        val annotatorColor = when {
            metaType is YamlIntegerType -> KubernetesAnnotatorColor.NUMBER
            metaType is YamlBooleanType -> KubernetesAnnotatorColor.BOOLEAN
            metaType is YamlEnumType -> KubernetesAnnotatorColor.ENUM
            metaType is KubernetesApiVersionType || metaType is KubernetesResourceKindType -> KubernetesAnnotatorColor.GVK
            // A compound type is colored as an enum only if one of its member types is an enum,
            // e.g. a compound of integer and enum types gets ENUM; otherwise nothing is annotated.
            metaType is KubernetesCompoundModelDefinition -> metaType.types.firstOrNull { it is YamlEnumType }?.let { KubernetesAnnotatorColor.ENUM } ?: return
            else -> return
        }
        annotateValue(value, holder, annotatorColor)
    }

    private fun annotateValue(e: PsiElement, holder: AnnotationHolder, annotatorColor: KubernetesAnnotatorColor) {
        holder.newSilentAnnotation(HighlightSeverity.INFORMATION)
            .range(e)
            .textAttributes(annotatorColor.textAttributeKey)
            .create()
    }
}
