/*
 * Defines the YAML meta type for werf image-name values: a string-typed reference whose scalar
 * text is resolved against the werf chart that sits next to the file. The resolve target doubles
 * as the reference target, so navigation and reference lookup share one chart search.
 */
package com.intellij.kubernetes.helm.werf

import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.model.HelmNavigationTargetProviderMixin
import com.intellij.kubernetes.helm.model.HelmResolveTarget
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.helm.references.HelmDeclarationSelfReference
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiReference
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLScalar

class WerfImageNameMetaClass(def: Definition) : YamlReferenceType(
    YamlStringType.getInstance().typeName
), HelmNavigationTargetProviderMixin {
    override fun getResolveTarget(value: YAMLScalar): HelmResolveTarget? {
        return value.findWerfChart()?.imageNameResolveTarget(value.textValue)
    }

    /**
     * When no target resolves, an empty array is returned rather than null.
     */
    override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<out PsiReference> {
        return getResolveTarget(valueScalar)?.let { target ->
            arrayOf(HelmDeclarationSelfReference(valueScalar, target))
        } ?: PsiReference.EMPTY_ARRAY
    }

    /**
     * Looks for a ".helm" directory beside the YAML file and asks the project's ChartManager for
     * the chart rooted there; returns null when the file has no virtual file or the child is
     * missing or not a directory.
     */
    private fun YAMLPsiElement.findWerfChart(): Chart? {
        return getVfsFile()
            ?.parent?.findChild(".helm")
            ?.takeIf(VirtualFile::isDirectory)
            ?.let { baseDir ->
                project.service<ChartManager>().findChartByBaseDir(baseDir)
            }
    }
}
