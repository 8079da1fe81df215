/*
 * Builds the structure-view tree for Kubernetes YAML by wrapping each YAML PSI element in a node
 * of this class. Children go from file to documents, and from documents, key-values and sequence
 * items to the entries of their mapping or sequence value. Every child is wrapped again in this
 * class. Presentation depends on the element kind: key-values show their key and scalar value,
 * documents show the resource id taken from the Kubernetes model, and sequence items show their
 * scalar text. Icons come from meta type information where it is available.
 */
package com.intellij.kubernetes

import com.intellij.icons.AllIcons.Json
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.navigation.ItemPresentation
import com.intellij.util.PlatformIcons
import com.intellij.kubernetes.KubernetesIcons
import javax.swing.Icon
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem

class KubernetesStructureViewElement(private val element: YAMLPsiElement) : StructureViewTreeElement {

  /**
   * Computed once when the node is built. Key-values ask for the meta type of their key, other
   * elements ask for a proxy of their own, and the result is null when getMetaTypeProvider finds
   * no provider.
   */
  private val typeInfo: YamlMetaTypeProvider.MetaTypeProxy? =
    if (element is YAMLKeyValue) {
      getMetaTypeProvider(element)?.getKeyValueMetaType(element)
    }
    else {
      getMetaTypeProvider(element)?.getMetaTypeProxy(element)
    }

  override fun getChildren(): Array<StructureViewTreeElement> {
    // For example, a file with two documents yields two children, and a document whose top-level
    // value is a mapping with keys apiVersion, kind and metadata yields three key-value children.
    val filteredChildren = when (element) {
      is YAMLFile -> element.documents.toList()
      is YAMLDocument -> getChildrenForValue(element.topLevelValue)
      is YAMLSequenceItem -> getChildrenForValue(element.value)
      is YAMLKeyValue -> getChildrenForValue(element.value)
      else -> emptyList()
    }
    return filteredChildren.map(::KubernetesStructureViewElement).toTypedArray()
  }

  /**
   * Scalars and missing values yield an empty list, so key-values and items holding scalars become
   * leaves.
   */
  private fun getChildrenForValue(element: YAMLPsiElement?): Collection<YAMLPsiElement> =
    ((element as? YAMLMapping)?.keyValues
      ?: (element as? YAMLSequence)?.items
      ?: emptyList<YAMLPsiElement>())


  override fun getPresentation(): ItemPresentation = when {
    element is YAMLKeyValue -> object : ItemPresentation {

      override fun getPresentableText(): String? = element.keyText

      override fun getLocationString() = (element.value as? YAMLScalar)?.textValue

      override fun getIcon(open: Boolean): Icon? {
        // The schema field icon wins, and the value shape is used only as a fallback.
        typeInfo?.field?.lookupIcon?.let {
          return it
        }
        return when (element.value) {
          is YAMLScalar -> element.getIcon(0)
          is YAMLSequence -> Json.Array
          else -> Json.Object
        }
      }
    }
    element is YAMLDocument -> object : ItemPresentation {

      override fun getPresentableText() = KubernetesBundle.message("KubernetesStructureViewBuilder.kubernetes.resource.definition")

      override fun getLocationString(): String? {
        // The location text is null when the model cannot identify the resource this document
        // defines.
        val resourceId = KubernetesModelAccessor.getInstance(element.project).model.getResourceId(element)
        return resourceId?.toString()
      }

      override fun getIcon(open: Boolean): Icon? = KubernetesIcons.Kubernetes_Y
    }
    element is YAMLSequenceItem -> object : ItemPresentation {

      override fun getPresentableText(): String? = (element.value as? YAMLScalar)?.textValue

      override fun getLocationString(): String? = null

      override fun getIcon(unused: Boolean): Icon? {
        // Items take the icon of their meta type, unlike key-values, which use the field icon.
        typeInfo?.metaType?.icon?.let {
          return it
        }
        return when (element.value) {
          is YAMLScalar -> PlatformIcons.PROPERTY_ICON
          else -> Json.Object
        }
      }
    }
    else -> element.presentation!!
  }

  override fun getValue(): YAMLPsiElement = element

  override fun navigate(requestFocus: Boolean) {
    element.navigate(requestFocus)
  }

  override fun canNavigate(): Boolean {
    return element.canNavigate()
  }

  override fun canNavigateToSource(): Boolean {
    return element.canNavigateToSource()
  }
}
