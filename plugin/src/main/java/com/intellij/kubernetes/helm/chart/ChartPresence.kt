package com.intellij.kubernetes.helm.chart

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.function.Function

/**
 * A directory found to be a chart: by its Chart.yaml, or by a custom chart support (which then
 * gives the chart type and the info of the chart). Either may be missing, not both.
 */
class ChartPresence(val chartType: String?,
                    val baselineInfoSupplier: Function<Project?, Chart.Info?>?,
                    val baseDir: VirtualFile,
                    val chartFile: VirtualFile?)
