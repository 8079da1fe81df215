/*
 * Puts a gutter marker on the YAML key token of a label container when three checks pass: the key
 * name is one of three fixed names, the value is a mapping, and the resolved meta type passes
 * isKubernetesLabelContainer. A branch on the enclosing key-value's meta type then chooses the
 * icon, the list title and a target lambda. That lambda is handed unevaluated to
 * LabelContainerNavigationHandler, so the KubernetesResolver search is not run while the marker is
 * built. All the work happens in getLineMarkerInfo.
 */
package com.intellij.kubernetes.references

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.KubernetesResolver
import com.intellij.kubernetes.getK8sMetaType
import com.intellij.kubernetes.getValueK8sMetaTypeProxy
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.isKubernetesLabelContainer
import com.intellij.kubernetes.isObjectMeta
import com.intellij.kubernetes.labelsMatch
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.util.ConstantFunction
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import javax.swing.Icon

/**
 * Adds a gutter mark to 'matchLabels', 'selector' and 'labels' keys of Kubernetes label containers.
 * For object metadata labels it navigates to the selectors matching these labels,
 * otherwise it navigates to the label definitions selected by the current selector.
 */
class LabelContainerAnnotator : LineMarkerProviderDescriptor() {

  override fun getName() = KubernetesBundle.message("LabelContainerAnnotator.name")

  override fun getIcon() = KubernetesIcons.LabelsGutter

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    val keyValue = element.parent
    // Only the key leaf itself qualifies, so each key-value yields at most one marker. The value
    // must be a mapping, which later lets both branches cast keyValue.value without a check.
    if (element !is LeafPsiElement
        || element.elementType != YAMLTokenTypes.SCALAR_KEY
        || keyValue !is YAMLKeyValue
        || keyValue.key != element
        || keyValue.value !is YAMLMapping) return null
    // Key text is trimmed before lookup, so a key such as "labels " with a trailing space still
    // matches, while "annotations" gives no marker.
    val keys = setOf("matchLabels", "selector", "labels")
    if (!keys.contains(keyValue.keyText.trim())) return null
    val map = getValueK8sMetaTypeProxy(keyValue)?.metaType ?: return null
    if (!isKubernetesLabelContainer(map)) return null
    val popupInformation = element.project.service<KubernetesResolver>()
    // A null meta type here means no marker, even though the key already passed the
    // label-container check above.
    val kubernetesObjectType = getK8sMetaType(keyValue) ?: return null
    val objectType: String
    val gutterIcon: Icon
    val targets: () -> Collection<YAMLKeyValue>
    if (isObjectMeta(kubernetesObjectType)) {
      objectType = KubernetesBundle.message("LabelContainerAnnotator.targetList.selectors.title")
      gutterIcon = KubernetesIcons.LabelsGutter
      // The lambda reads keyValue.value again each time it runs, rather than using a value
      // captured when the marker was built.
      targets = { popupInformation.findAllMatchingSelectors(keyValue.value as YAMLMapping) }
    } else {
      objectType = KubernetesBundle.message("LabelContainerAnnotator.targetList.definitions.title")
      gutterIcon = KubernetesIcons.SelectorGutter
      // A candidate container counts only if its value is a mapping that labelsMatch accepts
      // against this selector's mapping. Scalar or empty values are rejected.
      targets = {
        popupInformation.findTargetLabelContainers(keyValue) { targetLabels ->
          val labelIdentifiers = targetLabels.value
          if (labelIdentifiers is YAMLMapping)
            labelsMatch(keyValue.value as YAMLMapping, labelIdentifiers)
          else
            false
        }
      }
    }
    val title = KubernetesBundle.message("LabelContainerAnnotator.targetList.title", objectType)
    val notFoundMessage = KubernetesBundle.message("LabelContainerAnnotator.targetList.notFound", objectType)
    val navigationHandler = LabelContainerNavigationHandler(element.project, title, notFoundMessage, targets)
    // The tooltip and the trailing accessible-name lambda both return the same title.
    return LineMarkerInfo(
      /* element = */ element,
      /* range = */ element.textRange,
      /* icon = */ gutterIcon,
      /* tooltipProvider = */ ConstantFunction(title),
      /* navHandler = */ navigationHandler,
      /* alignment = */ GutterIconRenderer.Alignment.RIGHT
    ) { title }
  }

  /**
   * The empty body means this provider adds nothing during the slow marker pass.
   */
  override fun collectSlowLineMarkers(elements: MutableList<out PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>) {
  }
}
