/*
 * Finds the Helm chart that a file or directory belongs to, as a ChartPresence holding the chart
 * directory, its Chart yaml and any custom chart info. The entry points differ in where they
 * start, a template path or a values file, and then walk up the directory tree. Each candidate
 * directory is checked by locateChartByChartDir. The service keeps no state and is obtained
 * through instance().
 */
package com.intellij.kubernetes.helm.chart

import com.intellij.kubernetes.findYamlWithName
import com.intellij.kubernetes.helm.CustomChartSupport
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile

@Service
class ChartLocator {
    companion object {
        fun instance(): ChartLocator {
            return ApplicationManager.getApplication().service()
        }
    }

    /**
     * Tries the parent of the nearest "templates" ancestor, and recurses from there if that is not
     * a chart; returns null once no "templates" ancestor remains.
     */
    fun locateChartByTemplateFileOrDir(templateFile: VirtualFile): ChartPresence? {
        // search for a directory looking like a chart
        val chartDirCandidate = VfsUtilCore.findContainingDirectory(templateFile, "templates")?.parent ?: return null
        return locateChartByChartDir(chartDirCandidate)
            ?: locateChartByTemplateFileOrDir(chartDirCandidate)
    }

    fun locateChartByChartDir(chartDirCandidate: VirtualFile): ChartPresence? {
        val chartYaml = findChartYamlByChartDir(chartDirCandidate)
        // The sequence stops at the first support that returns info.
        val customChartInfo = CustomChartSupport.all.asSequence()
            .mapNotNull { it.getCustomChartInfo(chartDirCandidate) }
            .firstOrNull()
        // A directory counts as a chart when it has a Chart yaml, custom info, or both.
        return if (chartYaml != null || customChartInfo != null) {
            ChartPresence(customChartInfo?.chartType, customChartInfo?.chartInfoSupplier, chartDirCandidate, chartYaml)
        } else {
            null
        }
    }

    fun locateChartByValuesFile(file: VirtualFile): ChartPresence? {
        if (!Chart.isValuesYamlName(file.nameSequence)) {
            return null
        }
        val parentDir = file.parent ?: return null
        // Falls back to treating the values file's directory as a subdirectory of a chart.
        return locateChartByChartDir(parentDir)
            ?: locateChartByNonSpecialSubDir(parentDir)
    }

    fun locateChartByNonSpecialSubDir(dir: VirtualFile): ChartPresence? {
        // search for a directory looking like a chart *upwards*
        val parentDir = dir.parent ?: return null
        val thisChartYaml = locateChartByChartDir(parentDir)
        if (thisChartYaml != null) {
            // For a/b/c where only a is a chart: called with c, it finds no chart in b and
            // recurses with b; a is a chart and b is not special, so a's chart is returned. A
            // special name stops the search with null.
            return if (!Chart.isSpecialDirName(dir.nameSequence)) {
                thisChartYaml
            } else {
                null
            }
        }
        // no chart in the parent, continue upwards
        return locateChartByNonSpecialSubDir(parentDir)
    }

    private fun findChartYamlByChartDir(chartDir: VirtualFile): VirtualFile? {
        return chartDir.findYamlWithName("Chart")
    }
}
