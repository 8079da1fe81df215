/*
 * Supplies references from chart YAML elements to locations in the Helm chart model. One provider
 * covers YAMLKeyValue elements in files matching chartsDefinitionFilePattern and points each to
 * its own path in the chart, as HelmResolver computes it. The other covers the scalar value of the
 * top-level `name` key in files matching chartYamlFilePattern. It points that scalar to the
 * chart's root path, found through ChartManager from the file. Each provider returns an empty
 * array whenever a lookup fails.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.model.rootPathInChart
import com.intellij.kubernetes.helm.references.RegularHelmValueReference
import com.intellij.openapi.components.service
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

class ChartsYamlReferenceContributor : PsiReferenceContributor() {

  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {

    registrar.registerReferenceProvider(chartsDefinitionFilePattern.and(PlatformPatterns.psiElement(YAMLKeyValue::class.java)),
        object: PsiReferenceProvider() {
          override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
            // The pattern already limits matches to YAMLKeyValue, but the check also gives the
            // smart cast that getPathInChartByDefinitionElement needs.
            if (element !is YAMLKeyValue) {
              return emptyArray()
            }

            // create reference to values defined in charts file

            val definition = HelmResolver.getInstance(element.project).getPathInChartByDefinitionElement(element) ?: return emptyArray()

            // The key-value itself is the reference source, so the reference covers the whole
            // pair.
            return arrayOf(RegularHelmValueReference(element, definition))
          }
        })

    registrar.registerReferenceProvider(PlatformPatterns.psiElement(YAMLScalar::class.java).and(chartYamlFilePattern),
        object: PsiReferenceProvider() {
          override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
            if (element !is YAMLScalar) {
              return emptyArray()
            }
            // Only a scalar that is directly the value of a key-value can qualify; scalars inside
            // sequences are skipped.
            val keyValue = element.parent as? YAMLKeyValue ?: return emptyArray()
            // Only the top-level `name` key qualifies, matched while ignoring spaces in the key. A
            // `name` key nested deeper in the document gets no reference.
            if (keyValue != keyValue.getTopLevelMapping()?.getKeyValueByKeyIgnoreSpaces("name")) return emptyArray()

            // create reference to chart dir

            val chartFile = keyValue.getVfsFile() ?: return emptyArray()
            // The chart is found from the virtual file holding the key. A file outside any known
            // chart gives no reference.
            val chart = element.project.service<ChartManager>().findChartByRelatedFile(chartFile) ?: return emptyArray()
            return arrayOf(RegularHelmValueReference(element, chart.rootPathInChart))
          }
        })
  }
}
