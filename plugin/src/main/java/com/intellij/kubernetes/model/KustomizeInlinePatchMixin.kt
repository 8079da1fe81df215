/*
 * Maps a YAML file injected into a Kustomize inline patch back to its patch type. The companion
 * goes from the injected file to its host, then to the enclosing YAML value and that value's meta
 * type. If the meta type implements this mixin, its getPatchType decides the result. Every failed
 * step returns null instead.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.KubernetesModelAccessor
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.resolve.FileContextUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLValue

interface KustomizeInlinePatchMixin: KubernetesInjectionHostMixin {

  /**
   * The result may be null, and the companion returns it unchanged.
   */
  fun getPatchType(injectedYaml: YAMLFile): InlinePatchType?

  companion object {
    fun getInlinePatchTypeByInjectedPsi(injected: PsiFile?): InlinePatchType? {
      val yamlFile = injected as? YAMLFile ?: return null
      // The host is the element the YAML was injected into; without one this is not an inline
      // patch.
      val injectionHost = FileContextUtil.getFileContext(yamlFile) ?: return null
      val inlinePatchValue = injectionHost.getTypedAncestorOrSelf(YAMLValue::class.java) ?: return null
      // Only meta types that implement this mixin can answer. Any other meta type, or none at all,
      // gives null.
      val metaType = KubernetesModelAccessor.getInstance(yamlFile.project).model.metaTypeProvider.getValueMetaType(inlinePatchValue)
                       ?.metaType as? KustomizeInlinePatchMixin ?: return null
      return metaType.getPatchType(yamlFile)
    }
  }
}
