/* Stand-in for the IDE host: helpers to inject another language into YAML scalars. */
@file:JvmName("YamlInjectionKt")
package org.jetbrains.yaml

import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiLanguageInjectionHost
import org.jetbrains.yaml.psi.YAMLScalar

/** The ranges (in the scalar) of the scalar's literal text: one per line of a block scalar, else one. */
fun getYamlLiteralRanges(scalar: YAMLScalar): List<TextRange> = scalar.contentRanges

/** Injects [language] into the [ranges] of [host] as one file: [prefix] before the first range, [suffix] after the last. */
fun MultiHostRegistrar.injectIntoYamlMultiRanges(host: PsiLanguageInjectionHost, ranges: List<TextRange>, language: Language,
                                                 prefix: String?, suffix: String?) {
  if (ranges.isEmpty()) return
  startInjecting(language)
  ranges.forEachIndexed { index, range ->
    addPlace(if (index == 0) prefix else null, if (index == ranges.size - 1) suffix else null, host, range)
  }
  doneInjecting()
}
