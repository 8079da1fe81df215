package com.intellij.kubernetes

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.components.service
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.meta.impl.YamlKeyInsertHandlerImpl
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLValue

/**
 * Offers label keys from other label containers as completions inside a Kubernetes label mapping.
 */
internal class KubernetesLabelKeyCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(params: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val position = params.position
    // Only complete inside scalar keys or plain scalar values
    if (position.node.elementType != YAMLTokenTypes.SCALAR_KEY && position.parent?.node?.elementType != YAMLElementTypes.SCALAR_PLAIN_VALUE) {
      return
    }

    val type = (position.parent as? YAMLPsiElement)?.let(::getK8sMetaType)
    if (type == null || !type.isKubernetesLabelContainer()) {
      return
    }

    // Completion inside a key-value produces the following tree:
    // - mapping
    //   - key value
    //     - scalar key
    //       - dummy IDE token
    // In order to account for the user editing the key value from the beginning, we might need to go up the tree one more level.
    val yamlValue = position.getTypedAncestorOrSelf(YAMLValue::class.java)
    val yamlMapping = when {
      // When the caret sits in a scalar directly under a mapping, that parent mapping is the one
      // being edited.
      yamlValue is YAMLScalar && yamlValue.parent is YAMLMapping -> yamlValue.parent as YAMLMapping
      else -> yamlValue as? YAMLMapping
    }
    // Keys already in the edited mapping are left out of the suggestions. The completion dummy
    // text is stripped from each key, and keys that end up empty are dropped, so the key being
    // typed never hides a real suggestion.
    val existingKeys = yamlMapping?.keyValues
      ?.map { it.keyText.replace("IntellijIdeaRulezzz ", "").trim() }
      ?.filterNot { it.isEmpty() }
      ?.toSet()
      ?: emptySet()

    val kubernetesResolver = params.originalFile.project.service<KubernetesResolver>()
    // Candidate keys come from every label container the resolver finds for this position. Only
    // mapping values contribute keys, and a key used in many places is offered once.
    val allKeys = kubernetesResolver.findAllLabelContainers(position).asSequence()
      .mapNotNull { it.value as? YAMLMapping }
      .flatMap { it.keyValues }
      .map { it.keyText.trim() }
      .toSet()

    // Only keys missing from the current mapping are offered. If every known key is already
    // present, nothing is added.
    allKeys.subtract(existingKeys).forEach { key ->
      result.addElement(
        LookupElementBuilder.create(key)
          .withInsertHandler(object : YamlKeyInsertHandlerImpl(false, Field(key, YamlStringType.getInstance())) {
            override fun handleInsert(context: InsertionContext, item: LookupElement) {
              // The base handler inserts the key first, and then the usage event is logged.
              super.handleInsert(context, item)
              // Log feature completion in the context's project
              KubernetesUsageTriggerCollector.LABEL_KEY_COMPLETION_FEATURE_ID.log(context.project)
            }
          })
      )
    }
  }
}
