/*
 * Builds the structure-view tree for Kubernetes YAML, with each node wrapping one YAML PSI
 * element. getChildren wraps a file's documents, a document's top-level entries or items, and the
 * entries or items under the value of a key-value or sequence item. Each node resolves its
 * metadata type once when it is constructed. getPresentation uses that type to pick field or type
 * icons, and otherwise picks icons from the value's YAML shape.
 */
package com.intellij.kubernetes

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.navigation.ItemPresentation
import com.intellij.util.PlatformIcons
import icons.KubernetesIcons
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
     * Resolved once per node and null when no provider is found. Key-values go through
     * getKeyValueMetaType and all other elements through getMetaTypeProxy. The key-value
     * presentation reads the result's field, and the sequence-item presentation reads its
     * metaType.
     */
    private val typeInfo: YamlMetaTypeProvider.MetaTypeProxy? =
        (if (element is YAMLKeyValue) {
            getMetaTypeProvider(element)?.getKeyValueMetaType(element)
        } else {
            getMetaTypeProvider(element)?.getMetaTypeProxy(element)
        })

    override fun getChildren(): Array<StructureViewTreeElement> {
        // Scalars, mappings, sequences and any other element passed here directly produce no
        // children. The children built here are always documents, key-values or sequence items.
        val elementsToProcess = when (element) {
            is YAMLDocument -> getChildrenForValue(element.topLevelValue)
            is YAMLFile -> element.documents
            is YAMLSequenceItem -> getChildrenForValue(element.value)
            is YAMLKeyValue -> getChildrenForValue(element.value)
            else -> emptyList()
        }
        return elementsToProcess
            .map { KubernetesStructureViewElement(it) }
            .toTypedArray()
    }

    private fun getChildrenForValue(element: YAMLPsiElement?): Collection<YAMLPsiElement> {
        // A mapping yields its entries and a sequence yields its items. A scalar or null value
        // yields an empty list, so a leaf such as `replicas: 3` has no children.
        return (element as? YAMLMapping)?.keyValues
            ?: (element as? YAMLSequence)?.items
            ?: emptyList()
    }


    override fun getPresentation(): ItemPresentation {
        // Files and all other element types fall back to the element's own PSI presentation, and
        // the trailing non-null assertion throws if that presentation is null.
        return when (element) {
            is YAMLKeyValue -> object : ItemPresentation {
                override fun getPresentableText(): String {
                    return element.keyText
                }

                override fun getLocationString(): String? {
                    // For `kind: Pod` the node reads "kind" with "Pod" as its location string,
                    // while a mapping or sequence value gives no location.
                    return (element.value as? YAMLScalar)?.textValue
                }

                override fun getIcon(unused: Boolean): Icon? {
                    // An icon declared for the field in the metadata wins. Otherwise the icon
                    // follows the value's shape, and a missing value counts as an object.
                    val metaTypeProxy = typeInfo?.field?.lookupIcon
                    if (metaTypeProxy != null) return metaTypeProxy
                    return when (element.value) {
                        is YAMLScalar -> element.getIcon(0)
                        is YAMLSequence -> AllIcons.Json.Array
                        else -> AllIcons.Json.Object
                    }
                }
            }
            is YAMLDocument -> object : ItemPresentation {
                override fun getPresentableText(): String? {
                    return KubernetesBundle.getText("KubernetesStructureViewBuilder.kubernetes.resource.definition")
                }

                override fun getLocationString(): String? {
                    // Shows the id that the project's Kubernetes model assigns to this document,
                    // or nothing when the model has no id for it.
                    return KubernetesModelAccessor.getInstance(element.project)
                        .model
                        .getResourceId(element)
                        ?.toString()
                }

                override fun getIcon(unused: Boolean): Icon? {
                    return KubernetesIcons.Kubernetes_Y
                }
            }
            is YAMLSequenceItem -> object : ItemPresentation {
                override fun getPresentableText(): String? {
                    // Only scalar items get a label, so an item holding a mapping shows no text
                    // and is recognised by its children.
                    return (element.value as? YAMLScalar)?.textValue
                }

                override fun getLocationString(): String? {
                    return null
                }

                override fun getIcon(unused: Boolean): Icon {
                    // Prefers the icon of the item's metadata type, then falls back to a property
                    // icon for scalar items and an object icon for anything else.
                    val metaTypeProxy = typeInfo?.metaType?.getIcon()
                    if (metaTypeProxy != null) return metaTypeProxy

                    return if (element.value is YAMLScalar) PlatformIcons.PROPERTY_ICON else AllIcons.Json.Object
                }
            }
            else -> element.presentation
        }!!
    }

    override fun getValue(): YAMLPsiElement {
        return element
    }

    /**
     * Navigation and the navigability checks are delegated to the wrapped PSI element, so
     * selecting a node jumps to the YAML text it represents.
     */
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
