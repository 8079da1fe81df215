/*
 * Builds gutter markers on the keys of mappings named matchLabels, selector or labels whose meta
 * type confirms a Kubernetes label container. All markers come from getLineMarkerInfo, and
 * collectSlowLineMarkers adds nothing. An object's own labels point to the selectors that match
 * them, and a selector points to the label containers it matches. The resolver search is wrapped
 * in a closure that is handed to the navigation handler rather than run while the marker is built.
 */
package com.intellij.kubernetes.references

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.kubernetes.getKubernetesResolver
import com.intellij.kubernetes.getMetaTypeProvider
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.kubernetes.isKubernetesLabelContainer
import com.intellij.kubernetes.isObjectMeta
import com.intellij.kubernetes.labelsMatch
import com.intellij.kubernetes.model.KubernetesModelDefinition
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.util.ConstantFunction
import javax.swing.Icon
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * Adds gutter markers to the keys of label containers ("matchLabels", "selector", "labels").
 *
 * The markers navigate from declared labels to the selectors matching them
 * and from selectors to the label declarations they match.
 */
class LabelContainerAnnotator : LineMarkerProviderDescriptor() {

  override fun getName(): String? {
    return message("LabelContainerAnnotator.name")
  }

  override fun getIcon(): Icon? {
    return KubernetesIcons.LabelsGutter
  }

  // implementation only as fast line markers
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    // The marker sits on the key's leaf token rather than on the YAMLKeyValue, and only when the
    // value is a mapping: a nested "selector:" block qualifies, but "selector: app" with a scalar
    // value returns null.
    val parent = element.getParent()
    if (element !is LeafPsiElement
        || element.elementType != YAMLTokenTypes.SCALAR_KEY
        || parent !is YAMLKeyValue
        || parent.key != element
        || parent.value !is YAMLMapping) {
      return null
    }
    val labelContainerFields = setOf("matchLabels", "selector", "labels")
    val key: String = parent.keyText
    // Surrounding whitespace is ignored, so a key text of " labels " still counts as a container
    // name.
    if (key.trim() !in labelContainerFields) {
      return null
    }
    val metaTypeProvider = getMetaTypeProvider(element) ?: return null
    val labelContainerTypeInfo = metaTypeProvider.getKeyValueMetaType(parent) ?: return null
    val project = element.project
    val resolver = getKubernetesResolver(project)
    // The name check is only a prefilter, and a "labels" key whose meta type is not a label
    // container gets no marker.
    if (!labelContainerTypeInfo.metaType.isKubernetesLabelContainer()) {
      return null
    }
    // A second lookup on the same key-value must give a KubernetesModelDefinition, and its
    // isObjectMeta answer picks the direction of navigation.
    val metaType = metaTypeProvider.getMetaTypeProxy(parent)?.metaType?.takeIf { it is KubernetesModelDefinition } ?: return null
    val isTargetObjectMeta = metaType.isObjectMeta()
    // Each branch supplies the popup title key, the gutter icon and the search closure together,
    // so these three always stay consistent.
    val (targetsTitleKey, icon, targetLoader) =
      if (isTargetObjectMeta) {
        // case: this label container declares the labels of a kubernetes object, look for selectors matching them
        Triple(
          "LabelContainerAnnotator.targetList.selectors.title",
          KubernetesIcons.LabelsGutter,
          { resolver.findAllMatchingSelectors(parent.value as YAMLMapping) })
      }
      else {
        // case: this label container is a selector, look for the label declarations it matches
        Triple(
          "LabelContainerAnnotator.targetList.definitions.title",
          KubernetesIcons.SelectorGutter,
          {
            // A candidate container is accepted only if its value is a mapping and labelsMatch
            // accepts this selector against it; non-mapping values count as no match.
            resolver.findTargetLabelContainers(parent) {
              (it.value as? YAMLMapping)
                ?.let { targetLabels -> labelsMatch(parent.value as YAMLMapping, targetLabels) }
              ?: false
            }
          })
      }
    // The target title is embedded in both the popup title and the not-found message.
    val targetsTitle = message(targetsTitleKey)
    val navPopupTitle: String = message("LabelContainerAnnotator.targetList.title", targetsTitle)
    val notFoundMessage: String = message("LabelContainerAnnotator.targetList.notFound", targetsTitle)
    val navHandler = LazyTargetListNavigationHandler<PsiElement>(project, navPopupTitle, notFoundMessage, targetLoader)
    // ConstantFunction gives the same tooltip, the popup title, for every hover, and the icon is
    // drawn right-aligned.
    return LineMarkerInfo(element, element.textRange, icon, ConstantFunction(navPopupTitle), navHandler, GutterIconRenderer.Alignment.RIGHT)
  }

  override fun collectSlowLineMarkers(elements: MutableList<out PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>) {
  }
}
