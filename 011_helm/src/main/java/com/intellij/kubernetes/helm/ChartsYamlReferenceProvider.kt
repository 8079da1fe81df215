package com.intellij.kubernetes.helm

import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.model.Chart
import com.intellij.kubernetes.helm.model.HelmResolver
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
        // Only the scalar under the top-level "name" key gets a reference; other or nested keys
        // get none.
        val isNameKeyValue = keyVal == getTopLevelMapping(keyVal)
            ?.let { getKeyValueByKeyIgnoreSpaces(it, "name") }
        if (!isNameKeyValue) return emptyArray()

        // No reference when the element has no file or the file belongs to no chart.
        val chart = keyVal.getVfsFile()
            ?.let { Chart.createByRelatedFile(it) }
            ?: return emptyArray()

        val chartObject = HelmResolver
            .getInstance(element.project)
            .toChartObject(chart)
        return arrayOf(ChartsReference(element, chartObject))
    }
}
