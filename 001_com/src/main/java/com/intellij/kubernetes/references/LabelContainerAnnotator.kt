/*
 * Adds a gutter marker to the key of a `selector`, `matchLabels` or `labels` mapping in Kubernetes
 * YAML, so the user can jump to related objects. getLineMarkerInfo first filters on the key token.
 * It then asks the meta-type provider whether the key-value is a label container. The enclosing
 * object's type picks the loader and icon. The loader, title and not-found text go into the
 * navigation handler attached to the marker.
 */
package com.intellij.kubernetes.references

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.kubernetes.getKubernetesResolver
import com.intellij.kubernetes.getMetaTypeProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.isKubernetesLabelContainer
import com.intellij.kubernetes.isObjectMeta
import com.intellij.kubernetes.model.KubernetesModelDefinition
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.util.ConstantFunction
import icons.KubernetesIcons
import javax.swing.Icon
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

class LabelContainerAnnotator : LineMarkerProviderDescriptor() {

    override fun getName(): String? {
        return "Kubernetes label navigation"
    }

    override fun getIcon(): Icon? {
        return KubernetesIcons.Labels_gutter
    }

    /**
     * Returns null for every element except a qualifying key token, so each label container gets
     * one marker anchored on its key text.
     */
    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
        val parent = element.parent
        // Example: for `selector:` followed by an indented `app: web`, the `selector` key token
        // passes; `selector: web` fails because its value is a scalar, not a mapping.
        if (element is LeafPsiElement
            && element.elementType == YAMLTokenTypes.SCALAR_KEY
            && parent is YAMLKeyValue
            && parent.key == element
            && parent.value is YAMLMapping
            && setOf("matchLabels", "selector", "labels").contains(parent.keyText.trim())) {

            // If no provider or no meta type is found for the key-value, no marker is produced.
            val metaTypeProvider = getMetaTypeProvider(element) ?: return null
            val labelContainerTypeInfo = metaTypeProvider.getKeyValueMetaType(parent) ?: return null

            val project = element.project
            val resolver = getKubernetesResolver(project)
            if (!isKubernetesLabelContainer(labelContainerTypeInfo.metaType)) {
                return null
            }

            // When the enclosing object's meta type passes isObjectMeta, SelectorTargetsLoader and
            // the labels icon are used. Otherwise DefinitionTargetsLoader and the selector icon
            // are used.
            val mainObjectType = (metaTypeProvider.getMetaTypeProxy(parent)?.metaType as? KubernetesModelDefinition) ?: return null
            val isSelectorContainer = isObjectMeta(mainObjectType)

            val (objectsTitleKey, gutterIcon, targetLoader) = if (isSelectorContainer) {
                Triple("LabelContainerAnnotator.targetList.selectors.title", KubernetesIcons.Labels_gutter, SelectorTargetsLoader(resolver, parent))
            } else {
                Triple("LabelContainerAnnotator.targetList.definitions.title", KubernetesIcons.Selector_gutter, DefinitionTargetsLoader(resolver, parent))
            }

            // The localized object kind is inserted into both the popup title and the not-found
            // message.
            val objectsTitle = KubernetesBundle.getText(objectsTitleKey)

            val title = KubernetesBundle.getText("LabelContainerAnnotator.targetList.title", objectsTitle)
            val notFoundMessage = KubernetesBundle.getText("LabelContainerAnnotator.targetList.notFound", objectsTitle)
            val navHandler = LazyTargetListNavigationHandler(element.project, title, notFoundMessage, targetLoader)

            // ConstantFunction gives the same title as the tooltip on every hover, and the icon
            // sits right-aligned in the gutter.
            return LineMarkerInfo<PsiElement>(element,
                    element.textRange,
                    gutterIcon,
                    ConstantFunction(title),
                    navHandler,
                    GutterIconRenderer.Alignment.RIGHT)
        }

        return null
    }

    /**
     * Adds nothing, so markers come only from getLineMarkerInfo.
     */
    override fun collectSlowLineMarkers(elements: MutableList<PsiElement>, result: MutableCollection<LineMarkerInfo<PsiElement>>) = Unit
}
