/*
 * Exposes the image names declared in a chart's werf.yaml as Helm value objects. The base class
 * reads each YAML document's top-level "image" scalar: names lists them, and findChildObject
 * resolves one name to an object bound to its scalar. The two subclasses differ only in value path
 * and description.
 */
package com.intellij.kubernetes.helm.werf

import com.intellij.kubernetes.get
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.HelmObject
import com.intellij.kubernetes.helm.model.PathInChart
import com.intellij.kubernetes.helm.model.PsiRenameableObject
import com.intellij.kubernetes.helm.model.SimpleSearchableObject
import org.jetbrains.yaml.psi.YAMLScalar

internal abstract class WerfImageObjectBase(position: PathInChart) : SimpleSearchableObject(position) {
  /**
   * Looked up once per object; null leaves names empty and every child lookup null.
   */
  private val werfYaml = findWerfYaml(position.chart)

  override val names: Set<String> by lazy {
    // Documents whose "image" is missing or not a scalar are skipped, and repeated names collapse
    // into one entry.
    werfYaml?.documents?.mapNotNull { document ->
      val topLevelMapping = document.getTopLevelMapping()
      val image = topLevelMapping?.get("image") as? YAMLScalar
      image?.textValue
    }?.toSet() ?: emptySet()
  }

  override fun findChildObject(name: String): HelmObject? {
    val scalar =
      werfYaml?.documents
        ?.asSequence()
        ?.mapNotNull { document ->
          val topLevelMapping = document.getTopLevelMapping()
          topLevelMapping?.get("image") as? YAMLScalar
        }
        ?.find { it.textValue == name }
      ?: return null
    return PsiRenameableObject(position.append(name), scalar)
  }
}

/**
 * `.Values.werf.image`: the images of werf.yaml by name.
 */
internal class WerfImageObject(chart: Chart) : WerfImageObjectBase(PathInChart(WERF_ROOT.append("image"), chart)) {
  override val description: String get() = "Full names of the images built by werf, by image name"
}

/**
 * `.Values.werf.tag`: the tags of the images of werf.yaml by name.
 */
internal class WerfTagObject(chart: Chart) : WerfImageObjectBase(PathInChart(WERF_ROOT.append("tag"), chart)) {
  override val description: String get() = "Tags of the images built by werf, by image name"
}
