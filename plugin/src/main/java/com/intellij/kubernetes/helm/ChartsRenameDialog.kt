/*
 * A rename dialog for Helm chart values. It checks the entered name before the rename runs and
 * passes the rename to ChartsRenameProcessor. The handler builds it with the chart to rename (null
 * when only a value is renamed), the main element, the secondary elements and the reference the
 * rename started from. The processor later reads these same properties back to find usages and
 * rewrite elements.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.Chart.Companion.isChartNameValid
import com.intellij.kubernetes.helm.references.RegularHelmValueReference
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.RenameDialog
import org.jetbrains.yaml.psi.YAMLKeyValue

class ChartsRenameDialog(
        val handler: ChartsRenameHandler,
        val chartToRename: Chart?,
        val mainElement: PsiElement,
        val secondaryElements: List<PsiElement>,
        val chartsReference: RegularHelmValueReference,
        project: Project,
        editor: Editor?,
        superProject: Project,
        superElement: PsiElement,
        superNameSuggestionContext: PsiElement?,
        superEditor: Editor?
) : RenameDialog(superProject, superElement, superNameSuggestionContext, superEditor) {

    /**
     * Runs the base checks first. It then rejects names that isChartNameValid refuses. When a
     * chart is attached, it also rejects names already used by a sibling of the chart's base
     * directory, so the later directory rename does not collide.
     */
    override fun canRun() {
        super.canRun()

        //validate name
        val name = getNewName()
        if (!isChartNameValid(name)) {
            throw ConfigurationException("Value contains illegal characters")
        }

        //validate that no file/folder with the new name exists yet
        if (chartToRename != null) {
            // A base directory with no parent skips the sibling check.
            val parentDir = chartToRename.baseDir.parent
            if (parentDir?.findChild(getNewName()) != null) {
                throw ConfigurationException("File or directory with this name already exists in ${parentDir.path}")
            }
        }
    }

    /**
     * The wording depends on whether the main element is a YAML key-value and whether a chart is
     * attached. For any other main element, the label names the chart instead.
     */
    override fun getLabelText(): String {
        if (mainElement is YAMLKeyValue) {
            var labelText = "Rename chart value \"${mainElement.getEffectiveKeyText()}\""

            // only show this if we are renaming a chart
            if (chartToRename != null) {
                labelText += " and the corresponding chart"
            }

            return labelText
        }
        return "rename chart ${chartToRename!!.name} and all its references"
    }

    /**
     * Text and comment occurrences are not searched, so only the usages the processor finds are
     * changed.
     */
    override fun isToSearchForTextOccurrencesForRename(): Boolean {
        return false
    }

    override fun isToSearchInCommentsForRename(): Boolean {
        return false
    }

    /**
     * The processor searches for usages and performs the writes, and the dialog then closes with
     * exit code 0.
     */
    public override fun performRename(newName: String) {
        invokeRefactoring(ChartsRenameProcessor(this, newName, project))
        close(0)
    }

}
