/*
 * Injects a language into YAML scalars whose Kubernetes meta type is a
 * KubernetesInjectionHostMixin that names a language for that scalar. Registry flags gate the
 * whole feature and, separately, files whose view provider holds more than one language. Template
 * pieces inside the scalar (OuterLanguageElement children) are cut out of the YAML literal ranges,
 * so only the data between them is injected.
 */
package com.intellij.kubernetes

import com.intellij.codeInsight.intention.impl.QuickEditActionKeys
import com.intellij.kubernetes.model.KubernetesInjectionHostMixin
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.text.TextRangeUtil
import org.jetbrains.yaml.getYamlLiteralRanges
import org.jetbrains.yaml.injectIntoYamlMultiRanges
import org.jetbrains.yaml.psi.YAMLScalar

class KubernetesLanguageInjector : MultiHostInjector {
  override fun elementsToInjectIn(): MutableList<out Class<out PsiElement?>?> {
    return mutableListOf(YAMLScalar::class.java)
  }

  override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
    val hostElement = context as? YAMLScalar ?: return
    if (!Registry.`is`("kubernetes.language.autoinjection.enabled")) {
      return
    }
    val meta = getK8sMetaType(hostElement) as? KubernetesInjectionHostMixin ?: return
    val language = meta.getLanguage(hostElement) ?: return
    if (context.containingFile.viewProvider.languages.size > 1 &&
        !Registry.`is`("kubernetes.language.autoinjection.helm.enabled")) {
      return
    }

    // If it is a Helm host, only inject the data pieces, not the Helm directives or Go template insertions
    val outerFragments = generateSequence(hostElement.node.firstChildNode) { it.treeNext }
      .filter { it is OuterLanguageElement }.toList()

    // Hosts without outer fragments get null, which leaves the key unset in effect; hosts with
    // fragments get false.
    context.putUserData(QuickEditActionKeys.EDIT_ACTION_AVAILABLE,
                        if (outerFragments.isEmpty()) null else outerFragments.isEmpty())

    val literalRanges = getYamlLiteralRanges(hostElement)

    // Host ranges with Helm directives excluded
    val outerRange = outerFragments.mapTo(mutableListOf()) { it.textRange.shiftLeft(hostElement.startOffset) }
    // Outer ranges are shifted to be relative to the host, matching the literal ranges. E.g.
    // literal 0..20 with a fragment at 5..10 yields 0..5 and 10..20.
    val injectionRanges = literalRanges
      .flatMap { TextRangeUtil.excludeRanges(it, outerRange) }
      .toMutableList()

    if (injectionRanges.isNotEmpty()) {
      // If the text starts or ends with multiple partial injections, assign an empty one for the right offsets
      if (injectionRanges.first().startOffset != literalRanges.first().startOffset) {
        // E.g. literal 0..20 with a fragment at 0..4 leaves 4..20, so an empty 0..0 range is
        // prepended to anchor the start offset.
        injectionRanges.add(0, TextRange(literalRanges.first().startOffset, literalRanges.first().startOffset))
      }
      if (injectionRanges.last().endOffset != literalRanges.last().endOffset) {
        injectionRanges.add(TextRange(literalRanges.last().endOffset, literalRanges.last().endOffset))
      }
    }

    // No prefix or suffix is added around the injected ranges.
    registrar.injectIntoYamlMultiRanges(hostElement as PsiLanguageInjectionHost, injectionRanges, language, "", "")
  }
}
