/*
 * An inline YAML patch type that classifies every injected YAML file as a JSON 6902 patch,
 * whatever its content.
 */
package com.intellij.kubernetes.model

import org.jetbrains.yaml.psi.YAMLFile

class Json6902InlinePatchType(typeName: String, specInfo: ModelData.SpecInfo?) : KustomizeInlineYamlPatchType(typeName, specInfo) {
  override fun getPatchType(injectedYaml: YAMLFile): InlinePatchType? = InlinePatchType.JSON6902
}
