/*
 * Adds gutter markers to the keys of YAML key-value pairs in chart values files, linking values
 * that override or are overridden by others according to HelmResolver. All work happens in the
 * slow pass: collectSlowLineMarkers sends each element to processElement, which keeps only the key
 * token of a key-value pair. Each such key can get up to two markers. The overriding marker jumps
 * to a single target, while the overridden marker builds its target list only when clicked.
 */
package com.intellij.kubernetes.helm

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.icons.AllIcons
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.model.GoTemplateObject
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.kubernetes.references.LazyTargetListNavigationHandler
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.util.ConstantFunction
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLKeyValue
import java.awt.event.MouseEvent
import javax.swing.Icon

/**
 * Adds markers to overriding and overridden [YAMLKeyValue]s in chart values files
 */
class ValueOverrideAnnotator : LineMarkerProviderDescriptor() {

    override fun getIcon(): Icon? = AllIcons.General.OverridenMethod

    override fun getName(): String? = "Overridden chart values"

    /**
     * Returning null keeps the fast pass empty, so resolver lookups run only in
     * collectSlowLineMarkers.
     */
    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? = null

    private fun processElement(element: PsiElement, result: MutableCollection<in LineMarkerInfo<*>>) {
        // Elements outside values files are dropped before any PSI structure checks.
        if (!isValuesFile(element.getVfsFile())) {
            return
        }
        val parent = element.parent
        // Only the leaf that is the key of its parent key-value pair passes, so each pair is
        // marked once, anchored on its key rather than its value.
        if (!(element is LeafPsiElement && element.elementType == YAMLTokenTypes.SCALAR_KEY && parent is YAMLKeyValue && parent.key == element)) {
            return
        }

        val resolver = HelmResolver.getInstance(element.project)

        fun add(toolTip: String, icon: Icon, navHandler: GutterIconNavigationHandler<LeafPsiElement>) {
            // Each marker spans the key's text range, carries a fixed tooltip and sits
            // right-aligned in the gutter.
            result.add(LineMarkerInfo(element, element.textRange, icon, ConstantFunction(toolTip), navHandler, GutterIconRenderer.Alignment.RIGHT))
        }
        // Only the first overriding object is used, so navigation goes to one target even when
        // several override this key.
        val obj = resolver.findOverridingObjects(parent, true).firstOrNull()
        if (obj != null) {
            add("Go to overriding value", AllIcons.Gutter.OverridingMethod, object : GutterIconNavigationHandler<LeafPsiElement> {
                override fun navigate(mouseEvent: MouseEvent?, leafElement: LeafPsiElement?) {
                    (obj.definingElement as? NavigatablePsiElement)?.navigate(true)
                }
            })
        }
        val overridden = resolver.findOverriddenObjects(parent, true)
        if (overridden.isNotEmpty()) {
            add("Go to overridden value(s)", AllIcons.Gutter.OverridenMethod, LazyTargetListNavigationHandler(
                element.project,
                "Overridden values", "No overridden values found", {
                    // Runs only when the marker is clicked; objects whose defining element is not
                    // navigable are left out of the list.
                    overridden.mapNotNull { ((it as GoTemplateObject).definingElement) as? NavigatablePsiElement }
                })
            )
        }
    }

    override fun collectSlowLineMarkers(elements: MutableList<PsiElement>, result: MutableCollection<LineMarkerInfo<*>>) {
        elements.forEach { processElement(it, result) }
    }

}
