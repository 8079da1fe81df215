package com.intellij.kubernetes

import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequenceItem

/**
 * Returns the scalar value of a sequence item, or null if the value is not a scalar.
 */
internal object SequenceItemScalar : (YAMLSequenceItem) -> YAMLScalar? {
  /**
   * Items with a null value, a mapping or a sequence all yield null through the safe cast.
   */
  override fun invoke(it: YAMLSequenceItem): YAMLScalar? {
    return it.value as? YAMLScalar
  }
}
