/*
 * Supplies YAML meta-type completion, resolving the meta-type provider from the project of the
 * edited file.
 */
package com.intellij.kubernetes

import com.intellij.codeInsight.completion.CompletionParameters
import org.jetbrains.yaml.meta.impl.YamlMetaTypeCompletionProviderBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider

internal class KubernetesCompletionProvider : YamlMetaTypeCompletionProviderBase() {
  override fun getMetaTypeProvider(params: CompletionParameters): YamlMetaTypeProvider? {
    val originalFile = params.originalFile
    // The project comes from the original file rather than from the copy that completion works on.
    return getMetaTypeProvider(originalFile.project)
  }
}
