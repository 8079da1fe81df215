package com.intellij.kubernetes

import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * The label (name to value) that a key-value, or its value, declares in the labels of an object's
 * metadata; null anywhere else.
 */
fun getObjectLabel(element: PsiElement): Pair<String, String>? = getLabelInContainer(element, objectMeta = true)

/**
 * The label (name to value) that a key-value, or its value, requires in a selector; null anywhere
 * else.
 */
fun getSelectorMatchLabel(element: PsiElement): Pair<String, String>? = getLabelInContainer(element, objectMeta = false)

/**
 * The label of a key-value, or its value, in either kind of label container.
 */
fun getLabel(element: PsiElement): Pair<String, String>? = getObjectLabel(element) ?: getSelectorMatchLabel(element)

/**
 * A selector matches when each of its labels is declared with the same value; an empty selector
 * matches any labels.
 */
fun labelsMatch(selector: YAMLMapping, labels: YAMLMapping): Boolean =
  selector.keyValues.all { label -> labels.getKeyValueByKeyIgnoreSpaces(label.getEffectiveKeyText().trim())?.getEffectiveValueText() == label.getEffectiveValueText() }

/**
 * The schema tells a label container ("labels", "selector", "matchLabels") by its meta type, and
 * the type of the mapping holding it tells the labels of object metadata from a selector.
 */
private fun getLabelInContainer(element: PsiElement, objectMeta: Boolean): Pair<String, String>? {
  val keyValue = element.getTypedAncestorOrSelf(YAMLKeyValue::class.java) ?: return null
  if (element !== keyValue && element !== keyValue.value) return null
  val container = keyValue.parentMapping?.parent as? YAMLKeyValue ?: return null
  val metaTypeProvider = getMetaTypeProvider(container) ?: return null
  if (metaTypeProvider.getKeyValueMetaType(container)?.metaType?.isKubernetesLabelContainer() != true) return null
  val holder = metaTypeProvider.getMetaTypeProxy(container)?.metaType ?: return null
  return if (holder.isObjectMeta() == objectMeta) keyValue.getEffectiveTextPair() else null
}
