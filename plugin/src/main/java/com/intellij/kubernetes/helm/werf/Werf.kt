package com.intellij.kubernetes.helm.werf

import com.intellij.kubernetes.findYamlWithName
import com.intellij.kubernetes.get
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getYamlPsi
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.HelmResolveTarget
import com.intellij.kubernetes.helm.model.ObjectPath
import com.intellij.kubernetes.helm.model.PathInChart
import com.intellij.kubernetes.helm.model.SimpleHelmResolveTarget
import com.intellij.kubernetes.helm.model.SimpleSearchableObject
import com.intellij.kubernetes.helm.model.VALUES_ROOT
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLValue

internal val WERF_ROOT: ObjectPath = VALUES_ROOT.append("werf")
internal val GLOBAL_WERF_ROOT: ObjectPath = VALUES_ROOT.append("global", "werf")

/**
 * A chart that [WerfChartSupport] found: the `.helm` directory of a werf project.
 */
val Chart.isWerf: Boolean get() = type == "werf"

/**
 * `.Values.werf.image.NAME` or `.Values.werf.tag.NAME`: a path that names an image of werf.yaml.
 */
val ObjectPath.isWerfImageNamePath: Boolean
  get() = fullPath.size == WERF_ROOT.fullPath.size + 2 && getParent().let { it == WERF_ROOT.append("image") || it == WERF_ROOT.append("tag") }

/**
 * The image of werf.yaml named [imageName], as the object `.Values.werf.image.NAME` of this chart;
 * null when werf.yaml has no such image.
 */
fun Chart.imageNameResolveTarget(imageName: String): HelmResolveTarget? =
  WerfImageObject(this).findChildObject(imageName)?.let { SimpleHelmResolveTarget(PathInChart(WERF_ROOT.append("image", imageName), this)) }

/**
 * werf.yaml of the project whose `.helm` directory is the chart.
 */
fun findWerfYaml(chart: Chart): YAMLFile? = chart.baseDir.parent?.findYamlWithName("werf")?.getYamlPsi(chart.project)

/**
 * The `project` value of the meta document of werf.yaml.
 */
fun YAMLFile.findWerfProjectName(): YAMLValue? = documents.firstNotNullOfOrNull { it.getTopLevelMapping()?.get("project") }

/**
 * `.Values.werf.name`: the werf project name, defined by `project` in werf.yaml.
 */
class WerfNameObject(position: PathInChart) : SimpleSearchableObject(position) {
  override val description: String get() = "Name of the werf project"

  override val definitionElements: Collection<PsiElement> get() = listOfNotNull(findWerfYaml(position.chart)?.findWerfProjectName())
}
