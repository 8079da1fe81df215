/*
 * Points at a Helm chart as a POM target built on HelmValuePomTarget, with its flag passed as
 * true. Navigation opens the chart's YAML file and jumps to its top-level name entry. Equality and
 * hashing use only the target chart, so two targets for the same chart are equal even when their
 * names or paths differ.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.ide.presentation.Presentation
import com.intellij.kubernetes.get
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLFile

/**
 * Targets a Helm chart; navigation goes to the `name` declared in its chart file
 */
@Presentation(typeName = "Chart")
internal class ChartPomTarget(name: String,
                              pathInChart: PathInChart,
                              val targetChart: Chart?) : HelmValuePomTarget(name, pathInChart, true) {
  override fun navigate(requestFocus: Boolean) {
    targetChart?.chartFile?.let { vfsFile ->
      val yamlFile = PsiManager.getInstance(targetChart.project).findFile(vfsFile) as? YAMLFile
      if (yamlFile != null) {
        // If there is no top-level mapping or no name key, navigation goes to the file as a whole;
        // a null chart or chart file makes navigation do nothing.
        yamlFile.getTopLevelMapping()?.get("name")?.navigate(requestFocus) ?: yamlFile.navigate(requestFocus)
      }
    }
  }

  override fun canNavigate() = true

  override fun canNavigateToSource() = true

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ChartPomTarget) return false
    if (targetChart != other.targetChart) return false
    return true
  }

  override fun hashCode(): Int {
    // Targets whose chart is null all hash to 0, which matches equals treating them as equal.
    return targetChart?.hashCode() ?: 0
  }
}
