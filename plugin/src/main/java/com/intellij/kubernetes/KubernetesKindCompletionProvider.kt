/*
 * Offers the non-deprecated editable resource kinds as completions for the top-level kind value in
 * Kubernetes YAML. Completion runs only when the scalar under the caret is the value of the
 * top-level kind key and its meta type is a scalar. Basic completion stops early when apiVersion
 * already names a version with known kinds. Choosing a kind writes that resource's apiVersion into
 * the same top-level mapping, creating the key if it is missing, and logs a usage event.
 */
package com.intellij.kubernetes

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.kubernetes.model.ResourceIdentity
import com.intellij.util.ProcessingContext

import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

class KubernetesKindCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(
    params: CompletionParameters,
    context: ProcessingContext,
    result: CompletionResultSet) {
    val position = params.position
    val insertedScalar = position.parent as? YAMLScalar ?: return

    // check if we are in the 'kind' key context
    val originalFile = params.originalFile
    val metaTypeProvider = getMetaTypeProvider(originalFile)
    val metaTypeProxy = metaTypeProvider?.getMetaTypeProxy(insertedScalar)
    if (metaTypeProxy?.metaType !is YamlScalarType) return
    val topLevelMapping: YAMLMapping = insertedScalar.getTopLevelMapping() ?: return
    val kindKeyVal = topLevelMapping.getKeyValueByKeyIgnoreSpaces("kind") ?: return
    // The check compares against the element being completed, so other scalar values in the same
    // mapping do not trigger kind completion.
    if (kindKeyVal.value != insertedScalar) return

    val apiVersionKeyVal = topLevelMapping.getKeyValueByKeyIgnoreSpaces("apiVersion")

    val project = params.position.project
    val modelAccessor = KubernetesModelAccessor.getInstance(project)

    // if 'apiVersion' key is already filled and contains at least 1 supported resource kind,
    // then suppress kind completion (except for smart completion)
    if (params.completionType != CompletionType.SMART && apiVersionKeyVal != null) {
      val kinds = modelAccessor.model.getKinds(apiVersionKeyVal.getEffectiveValueText())
      if (kinds.isNotEmpty()) return
    }

    // When findResourceModel returns null the comparison with false fails, so resources without a
    // model are dropped along with deprecated ones.
    val resourceIds = modelAccessor.model.editableResources.filter { modelAccessor.model.findResourceModel(it)?.isDeprecated == false }

    // The ResourceIdentity is stored as the lookup object and read back in the insert handler; the
    // kind is the lookup string and the apiVersion is shown grayed as type text.
    for (resourceId: ResourceIdentity in resourceIds) {
      // the 'apiVersion' key will be filled with the 'bar' value, then replaced with the resource default apiVersion value

      val lightElement = LookupElementBuilder.create(resourceId, resourceId.kind)
        .withTypeText(resourceId.apiVersion, true)
        .withInsertHandler { context, item ->
          val identity = item.`object` as? ResourceIdentity ?: return@withInsertHandler
          val element = context.file.originalFile.findElementAt(context.startOffset) ?: return@withInsertHandler
          val mapping = element.getTopLevelMapping() ?: return@withInsertHandler

          // add apiVersion if it is not already present
          var currentApiVersionKeyVal = mapping.getKeyValueByKeyIgnoreSpaces("apiVersion") ?: run {
            val generator: YAMLElementGenerator = YAMLElementGenerator.getInstance(context.project)
            // The placeholder value only creates the key and is replaced a few lines below.
            mapping.putKeyValue(generator.createYamlKeyValue("apiVersion", "bar"))
            mapping.getKeyValueByKeyIgnoreSpaces("apiVersion") ?: return@withInsertHandler
          }

          val generator: YAMLElementGenerator = YAMLElementGenerator.getInstance(context.project)
          // This throwaway key-value exists only for its value node, which replaces the apiVersion
          // value so the YAML generator produces that text.
          val dummyKeyVal: YAMLKeyValue = generator.createYamlKeyValue("foo", identity.apiVersion)

          currentApiVersionKeyVal.setValue(dummyKeyVal.value!!)

          KubernetesUsageTriggerCollector.KIND_COMPLETION_FEATURE_ID.log(context.project)
        }

      result.addElement(lightElement)
    }
  }
}
