/*
 * Runs a chart value rename as a refactoring, driven by ChartsRenameDialog. findUsages collects
 * references to the dialog's resolved target in project scope. performRefactoring then works
 * inside one write command: it replaces each usage with a Go template identifier for the new name
 * and rewrites the keys or values of the main and secondary elements. Last, if a chart is
 * attached, it renames the chart's base directory. The dialog holds the shared state, and its main
 * element, secondary elements, chart and reference feed both stages.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.refactoring.BaseRefactoringProcessor
import com.intellij.usageView.UsageInfo
import com.intellij.usageView.UsageViewDescriptor
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLValue

class ChartsRenameProcessor(private val dialog: ChartsRenameDialog, private val newName: String, project: Project) : BaseRefactoringProcessor(project) {

    /**
     * The usage view lists the main element followed by the secondary elements. The header depends
     * on whether a chart is attached, and no text is given for comment references.
     */
    override fun createUsageViewDescriptor(usages: Array<out UsageInfo>): UsageViewDescriptor {
        return object : UsageViewDescriptor {
            override fun getElements(): Array<PsiElement> {
                return listOf(dialog.mainElement).plus(dialog.secondaryElements).toTypedArray()
            }

            override fun getProcessedElementsHeader(): String {
                return when (dialog.chartToRename) {
                    null -> "Renaming chart value"
                    else -> "Renaming chart"
                }
            }

            override fun getCodeReferencesText(usagesCount: Int, filesCount: Int): String {
                return "$usagesCount match chart value occurrences in $filesCount files"
            }

            override fun getCommentReferencesText(usagesCount: Int, filesCount: Int): String? {
                return null
            }
        }
    }

    /**
     * Usages come from the reference's resolved target, searched across project scope. The true
     * flag is passed through to findUsages, and each result is wrapped with the non-code flag off.
     */
    override fun findUsages(): Array<UsageInfo> {
        val definition = dialog.chartsReference.resolveTarget
        val searchScope = GlobalSearchScope.projectScope(dialog.project)

        return definition.findUsages(searchScope, true)
                .map { reference -> UsageInfo(reference, false) }
                .toTypedArray()
    }

    override fun performRefactoring(usages: Array<UsageInfo>) {

        // Renames the base directory through the handler. A null chart or null base directory
        // leaves the directory as it is.
        fun rename(chartToRename: Chart?) {
            if (chartToRename != null) {
                chartToRename.baseDir?.rename(dialog.handler, newName)
            }
        }

        // The usage replacements, the YAML edits and the directory rename all run inside one write
        // command action.
        WriteCommandAction.runWriteCommandAction(dialog.project) {
            // Each usage element is swapped for a newly created Go template identifier holding the
            // new name. Usages with a null element are skipped.
            usages.forEach { usage ->
                usage
                        .element
                        ?.let { el ->
                            createGoTemplateIdentifier(dialog.project, newName)
                                    .let { newVal ->
                                        el.replace(newVal)
                                    }
                        }
            }
            // A temporary key-value newName: newName supplies both a replacement key and a
            // replacement value. YAMLKeyValue elements get only their key swapped, YAMLValue
            // elements are replaced whole, and other element types stay unchanged. For example,
            // with newName redis, the key mysql becomes redis while its value is kept.
            YAMLElementGenerator.getInstance(dialog.project)
                    .createYamlKeyValue(newName, newName)
                    .let { kv ->

                        listOf<PsiElement>(dialog.mainElement).plus(dialog.secondaryElements)
                                .forEach { elem ->

                                    if (elem is YAMLKeyValue) {
                                        elem.key!!.replace(kv.key!!)
                                    }

                                    if (elem is YAMLValue) {
                                        elem.replace(kv.value!!)
                                    }

                                }
                    }

            // The directory rename comes last, after the usages and YAML elements already carry
            // the new name.
            rename(dialog.chartToRename)
        }
    }

    override fun getCommandName(): String {
        return "Rename Charts value"
    }
}
