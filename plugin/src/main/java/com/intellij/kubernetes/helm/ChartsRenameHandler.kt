/*
 * Offers a chart rename when the reference at the caret is a RegularHelmValueReference whose
 * closest resolved object can be renamed, then opens ChartsRenameDialog with every element the
 * rename must touch. The editor-based invoke first resolves the reference and takes its closest
 * definition, then picks a main element. It then gathers secondary elements: the chart's POM
 * target, the name value in the chart file and the first named definition element of each
 * reachable object in all charts. isAvailableOnDataContext and invoke share getChartsReference and
 * definitionOf, so invoke repeats the checks that made the action available.
 */
package com.intellij.kubernetes.helm

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.ChartObject
import com.intellij.kubernetes.helm.model.ChartPomTarget
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.kubernetes.helm.model.resolveClosestObjects
import com.intellij.kubernetes.helm.model.rootPathInChart
import com.intellij.kubernetes.helm.references.RegularHelmValueReference
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.pom.PomTargetPsiElement
import com.intellij.pom.references.PomService
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.refactoring.rename.RenameDialog
import com.intellij.refactoring.rename.RenameHandler
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue

class ChartsRenameHandler : RenameHandler {

    /**
     * A null anywhere in the chain yields false, so the action is offered only when a definition
     * resolves and isRenameable returns true.
     */
    override fun isAvailableOnDataContext(dataContext: DataContext): Boolean {
        return getChartsReference(dataContext)?.let { definitionOf(it) }?.isRenameable() == true
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?, dataContext: DataContext?) {
        dataContext ?: return

        val chartsReference = getChartsReference(dataContext) ?: return
        val definition = definitionOf(chartsReference) ?: return
        if (!definition.isRenameable()) return

        // Prefers the first definition element and falls back to the first declaration element.
        // With neither, the dialog is not shown.
        val mainElement: PsiElement = definition.definitionElements.firstOrNull() ?: definition.declarationElements.firstOrNull() ?: return

        // a chart object also renames the chart itself and its directory
        val chartToRename: Chart? = (definition as? ChartObject)?.chart

        val elements = mutableListOf<PsiElement>()
        // support rename on Chart and all references
        if (mainElement !is PomTargetPsiElement && chartToRename != null) {
            // Only when the main element is not already a POM target, a POM target for the chart
            // is wrapped as PSI so the chart itself is among the renamed elements.
            elements.add(PomService.convertToPsi(project, ChartPomTarget(chartToRename.name, chartToRename.rootPathInChart, chartToRename)))
        }

        // the "name" value in the chart's Chart.yaml
        chartToRename
                ?.let { chart -> findChartNameKeyValue(project, chart)?.value }
                ?.let { value -> elements.add(value) }

        // Maps the main element to its path in the chart and resolves every object reachable from
        // that path across all charts. It keeps each object's first definition element if that
        // element is a PsiNamedElement, dropping the main element so it is not listed twice. If no
        // path is found, nothing is added.
        elements.addAll(
                HelmResolver
                        .getInstance(project)
                        .getPathInChartByDefinitionElement(mainElement)
                        ?.let { HelmResolver.getInstance(project).resolveReachableObjectsInAllCharts(it) }.orEmpty()
                        .map { obj -> obj.definitionElements.firstOrNull() as? PsiNamedElement }
                        .filterNotNull()
                        .filter { psiElement -> psiElement != mainElement }
        )

        // The project, main element and editor go both into the dialog's own properties and into
        // the RenameDialog superclass. The name-suggestion context is null.
        val dialog = ChartsRenameDialog(this, chartToRename, mainElement, elements, chartsReference, project, editor, project, mainElement, null, editor)
        RenameDialog.showRenameDialog(dataContext, dialog)
    }

    /**
     * Returns the top-level key whose effective text is name. It returns null if the chart has no
     * chart file, the file is not a YAML file or no such key exists.
     */
    private fun findChartNameKeyValue(project: Project, chart: Chart): YAMLKeyValue? {
        PsiManager.getInstance(project)
                .findFile(chart.chartFile ?: return null)
                .let { chartFile ->
                    return (chartFile as? YAMLFile)
                            ?.let { yamlFile -> YAMLUtil.getTopLevelKeys(yamlFile) }
                            ?.firstOrNull { yamlKeyValue -> yamlKeyValue.getEffectiveKeyText() == "name" }
                }
    }

    override fun invoke(project: Project, elements: Array<PsiElement>, dataContext: DataContext?) {
        TODO("not implemented")
    }

    /**
     * The first of the objects closest to the reference's path in the chart, or null if none
     * resolve.
     */
    private fun definitionOf(reference: RegularHelmValueReference) = resolveClosestObjects(reference.pathInChart).firstOrNull()

    /**
     * Finds the reference at the editor's caret. Without an editor, or when the reference is of
     * another type, it returns null.
     */
    private fun getChartsReference(dataContext: DataContext): RegularHelmValueReference? {
        return CommonDataKeys.EDITOR.getData(dataContext)
                ?.let { editor -> TargetElementUtil.findReference(editor) }
                .let { reference -> reference as? RegularHelmValueReference }
    }

}
