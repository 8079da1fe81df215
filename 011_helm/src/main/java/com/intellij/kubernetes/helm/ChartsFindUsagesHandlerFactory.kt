/*
 * Decides which elements get a ChartsFindUsagesHandler. It accepts YAML key-values or documents in
 * a file that isChartDefinitionYaml accepts, and POM target elements whose target is a
 * ChartPomTarget. An accepted element is passed as both the primary element and the super element
 * of the handler.
 */
package com.intellij.kubernetes.helm

import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.kubernetes.helm.model.ChartPomTarget
import com.intellij.pom.PomTargetPsiElement
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue

class ChartsFindUsagesHandlerFactory : FindUsagesHandlerFactory() {

    override fun canFindUsages(element: PsiElement): Boolean {
        if (element is YAMLKeyValue || element is YAMLDocument) {
            // originalFile maps a copied PSI file back to its source before taking the virtual
            // file; a missing file is passed on as null.
            val file = element.containingFile?.originalFile?.virtualFile
            if (isChartDefinitionYaml(file)) {
                return true
            }
        }

        if (element is PomTargetPsiElement && element.target is ChartPomTarget) {
            return true
        }

        return false
    }

    override fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean): FindUsagesHandler? {
        // createFindUsagesHandler repeats the check, so any element rejected above gets no
        // handler.
        if (!canFindUsages(element)) {
            return null
        }

        return ChartsFindUsagesHandler(element, element)
    }
}
