/*
 * Abstract scalar type that joins YamlScalarType with KustomizeInlinePatchMixin; getLanguage
 * always reports YAML for the scalar's content.
 */
package com.intellij.kubernetes.model

import com.intellij.lang.Language
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLScalar

abstract class KustomizeInlineYamlPatchType(typeName: String,
                                            specInfo: ModelData.SpecInfo?): YamlScalarType(typeName), KustomizeInlinePatchMixin {

  override fun getLanguage(element: YAMLScalar): Language? {
    return YAMLLanguage.INSTANCE
  }
}
