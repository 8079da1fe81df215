package com.intellij.kubernetes.model

import com.intellij.lang.Language
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * A meta type whose scalar values hold text of another language, which KubernetesLanguageInjector
 * injects into them.
 */
interface KubernetesInjectionHostMixin {
  /**
   * The language of the text in the given value; null leaves the value uninjected.
   */
  fun getLanguage(element: YAMLScalar): Language?
}
