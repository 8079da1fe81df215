/*
 * Chooses an inline patch's format: a first document that declares a resource identity means a
 * strategic merge patch, and anything else is treated as JSON 6902.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.getDeclaredResourceId
import org.jetbrains.yaml.psi.YAMLFile

internal class StrategicMergeOrJson6902InlinePatchType(typeName: String, specInfo: ModelData.SpecInfo?): KustomizeInlineYamlPatchType(typeName, specInfo) {

  override fun getPatchType(injectedYaml: YAMLFile): InlinePatchType? =
    if (getDeclaredResourceId(injectedYaml.documents.firstOrNull()) != null) InlinePatchType.STRATEGIC_MERGE
    else InlinePatchType.JSON6902
}
