/*
 * Links the value of a chart file's top-level "name" key to its chart's root values path. Only
 * that scalar gets a reference; any other element, or a file with no matching chart from the
 * project's ChartManager, gets none.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.model.rootPathInChart
import com.intellij.kubernetes.helm.references.RegularHelmValueReference
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

class ChartsYamlReferenceProvider : PsiReferenceProvider() {

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        if (element !is YAMLScalar) {
            return arrayOf()
        }
        val keyVal = element.parent as? YAMLKeyValue ?: return emptyArray()
        // A missing top-level mapping or "name" key gives null, which never equals keyVal, so
        // nested "name" keys are rejected too.
        val isNameKeyValue = keyVal == keyVal.getTopLevelMapping()
            ?.getKeyValueByKeyIgnoreSpaces("name")
        if (!isNameKeyValue) return emptyArray()

        // A missing virtual file or unknown chart yields an empty array.
        val chart = keyVal.getVfsFile()
            ?.let { element.project.service<ChartManager>().findChartByRelatedFile(it) }
            ?: return emptyArray()

        return arrayOf(RegularHelmValueReference(element, chart.rootPathInChart))
    }
}
