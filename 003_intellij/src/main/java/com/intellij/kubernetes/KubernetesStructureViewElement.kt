/*
 * Builds the structure-view tree for Kubernetes YAML by wrapping one PSI element per node.
 * getChildren walks from the file to its documents, then to each top-level value, then to mapping
 * entries or sequence items, and wraps every child in a new instance, so the tree is built one
 * level per call. getPresentation picks the text, location and icon by element kind. It prefers
 * the Kubernetes meta-type resolved at construction over generic JSON icons. Navigation is passed
 * straight to the wrapped element.
 */
package com.intellij.kubernetes

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.navigation.ItemPresentation
import com.intellij.util.PlatformIcons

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
   * For a key/value pair the type comes from its value, so the icon matches the field's value
   * type; other elements use their own proxy, and it is null when nothing resolves.
   */
  private val typeInfo: YamlMetaTypeProvider.MetaTypeProxy? =
    if (element is YAMLKeyValue) element.valueK8sMetaTypeProxy
    else element.k8sMetaTypeProxy

  override fun getChildren(): Array<StructureViewTreeElement> {
    val elementChildren: Collection<YAMLPsiElement> =
      when {
        // A file gives one child per YAML document, so a file holding two documents split by "---"
        // shows two resource nodes.
        element is YAMLFile -> element.documents
        element is YAMLDocument -> getChildrenForValue(element.topLevelValue)
        element is YAMLSequenceItem -> getChildrenForValue(element.value)
        element is YAMLKeyValue -> getChildrenForValue(element.value)
        else -> mutableListOf()
      }
    return elementChildren
      .map { KubernetesStructureViewElement(it) }
      .toTypedArray()
  }

  /**
   * Only mappings and sequences have children; scalars, other nodes and a null value give an empty
   * list, which makes the node a leaf.
   */
  private fun getChildrenForValue(element: YAMLPsiElement?) : Collection<YAMLPsiElement> {
    (element as? YAMLMapping)?.let { mapping -> return mapping.keyValues }
    (element as? YAMLSequence)?.let { sequence -> return sequence.items }
    return emptyList()
  }

  override fun getPresentation(): ItemPresentation {
    if (element is YAMLKeyValue) {
      return object : ItemPresentation {

        override fun getPresentableText(): String = element.keyText

        /**
         * Scalar values appear beside the key, so "replicas: 3" shows as "replicas" with location
         * "3"; nested or missing values show no location.
         */
        override fun getLocationString(): String? = element.value.let { value ->
          if (value is YAMLScalar) {
            value.textValue
          } else null
        }

        /**
         * The meta-type field icon wins; otherwise a scalar uses the key/value's own icon, a
         * sequence the array icon, and anything else, including a null value, the object icon.
         */
        override fun getIcon(open: Boolean): Icon? = typeInfo?.field?.lookupIcon ?: element.value.let { value ->
          when (value) {
            is YAMLScalar -> element.getIcon(0)
            is YAMLSequence -> AllIcons.Json.Array
            else -> AllIcons.Json.Object
          }
        }
      }
    } else if (element is YAMLDocument) {
      return object : ItemPresentation {
        override fun getPresentableText() = KubernetesBundle.message("KubernetesStructureViewBuilder.kubernetes.resource.definition")
        override fun getLocationString(): String? {
          // The model supplies the resource id; the location stays empty when it cannot identify
          // the document.
          return KubernetesModelAccessor.getInstance(element.project).model.getResourceId(element)?.toString()
        }

        override fun getIcon(open: Boolean) = KubernetesIcons.Kubernetes_Y
      }
    } else if (element is YAMLSequenceItem) {
      return object : ItemPresentation {

        override fun getPresentableText(): String? = element.value.let { value ->
          if (value is YAMLScalar) {
            value.textValue
          } else null
        }

        /**
         * The resolved meta-type icon wins; otherwise a scalar item gets the property icon and any
         * other value the object icon.
         */
        override fun getIcon(unused: Boolean): Icon? = typeInfo?.metaType?.icon ?: element.value.let { value ->
          when (value) {
            is YAMLScalar -> PlatformIcons.PROPERTY_ICON
            else -> AllIcons.Json.Object
          }
        }
      }
    }
    // Other element kinds use the PSI element's own presentation, and the !! throws if that is
    // null.
    return element.presentation!!
  }

  override fun getValue(): YAMLPsiElement = element

  override fun navigate(requestFocus: Boolean) {
    element.navigate(requestFocus)
  }

  override fun canNavigate(): Boolean = element.canNavigate()

  override fun canNavigateToSource(): Boolean = element.canNavigateToSource()
}
