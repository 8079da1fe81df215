package com.intellij.kubernetes.helm.werf

import com.intellij.kubernetes.get
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.helm.model.HelmObject
import com.intellij.kubernetes.helm.model.PathInChart
import com.intellij.kubernetes.helm.model.PsiRenameableObject
import com.intellij.kubernetes.helm.model.SimpleSearchableObject
import com.intellij.kubernetes.helm.model.append
import org.jetbrains.yaml.psi.YAMLScalar

private abstract class WerfImageObjectBase(position: PathInChart) : SimpleSearchableObject(position) {
  /**
   * Looked up once per object, so later edits to werf.yaml's location are not picked up; null when
   * the chart has none, which leaves no names or children.
   */
  private val werfYaml = findWerfYaml(position.chart)

  override val names: Set<String> by lazy {
    werfYaml?.documents?.mapNotNull { document ->
      val topLevelMapping = getTopLevelMapping(document)
      // Documents without a top-level mapping or whose "image" value is not a scalar are skipped
      // rather than failing.
      val image = topLevelMapping?.let { get(topLevelMapping, "image") } as? YAMLScalar
      image?.textValue
    }?.toSet() ?: emptySet()
  }

  override fun findChildObject(name: String): HelmObject? {
    val scalar =
      werfYaml?.documents
        ?.asSequence()
        ?.mapNotNull { document ->
          val topLevelMapping = getTopLevelMapping(document)
          topLevelMapping?.let { get(topLevelMapping, "image") } as? YAMLScalar
        }
        ?.find { it.textValue == name }
      ?: return null
    // Renaming the child edits the matching "image" scalar; when several documents share the name,
    // only the first is used.
    return PsiRenameableObject(position.append(name), scalar)
  }
}
