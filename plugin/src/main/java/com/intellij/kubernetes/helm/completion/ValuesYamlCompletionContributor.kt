/*
 * Offers key completion in a Helm chart's values file, both for an existing YAML key and for a
 * plain scalar being typed as a new key. It finds the enclosing key-value or document, asks
 * HelmResolver for that element's chart path and the objects reachable from it in all charts, and
 * suggests their child names. Keys already in the same mapping are left out. Accepting a new key
 * also appends a colon and a space.
 */
package com.intellij.kubernetes.helm.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons.Nodes
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.HelmObject
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

class ValuesYamlCompletionContributor : CompletionContributor() {

  init {


    // Matches elements whose virtual file Chart.isValuesFile accepts. Through andOr, an element
    // must also be an existing key token or sit inside a plain scalar value.
    val valuesFilePattern = PlatformPatterns.psiElement().with(object : PatternCondition<PsiElement>("from-values-file") {
      override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
        return Chart.isValuesFile(element.getVfsFile())

      }
    })

    val newKeyPattern =
    PlatformPatterns.psiElement().withParent(PlatformPatterns.psiElement(YAMLElementTypes.SCALAR_PLAIN_VALUE))
    val existingKeyPattern = PlatformPatterns.psiElement(YAMLTokenTypes.SCALAR_KEY)
    extend(
        CompletionType.BASIC,
      valuesFilePattern.andOr(existingKeyPattern, newKeyPattern),
        object : CompletionProvider<CompletionParameters>() {
          override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {

            // Repeats the pattern's key-or-plain-scalar test, and returns with no suggestions
            // otherwise.
            if (parameters.position.node.elementType != YAMLTokenTypes.SCALAR_KEY &&
                parameters.position.parent?.node?.elementType != YAMLElementTypes.SCALAR_PLAIN_VALUE) return
            // True when the caret is in a plain scalar rather than a key token; the insert handler
            // uses it to decide whether to add ': '.
            val new = parameters.position.node.elementType != YAMLTokenTypes.SCALAR_KEY

            val resolver = HelmResolver.getInstance(parameters.originalFile.project)
            // For an existing key, the search starts from that key's own key-value. The strict
            // parent lookup on the next line then reaches the owner of the surrounding mapping
            // rather than the key being edited.
            val context = if (!new) PsiTreeUtil.getParentOfType(parameters.position, YAMLKeyValue::class.java) ?: parameters.position else parameters.position
            val definingElement = PsiTreeUtil.getParentOfType(context, YAMLKeyValue::class.java, YAMLDocument::class.java)
                ?: return
            // If no chart path or no reachable objects are found, completion stops without
            // suggestions.
            val parentObjects = resolver.getPathInChartByDefinitionElement(definingElement)?.let { resolver.resolveReachableObjectsInAllCharts(it) } ?: return

            // The mapping whose keys are collected below: the top-level value for a document, or
            // the value of the enclosing key-value.
            val yamlElement = when (definingElement) {
              is YAMLDocument -> definingElement.topLevelValue
              is YAMLKeyValue -> definingElement.value
              else -> null
            }
            // keys already present, without the completion dummy identifier
            val yamlInsertedKeys = (yamlElement as? YAMLMapping)?.keyValues
                ?.map { it.keyText }
                ?.map { it.replace("IntellijIdeaRulezzz ", "") }
                ?.map { it.replace(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED, "") }
                ?.toSet()
                ?: emptySet()

            val completionMap = linkedMapOf<String, HelmObject>()
            for (obj in parentObjects) {
              obj.names.forEach { name ->
                val childObject = obj.findChildObject(name)
                if (childObject != null) {
                  // Names are stored with the first letter lowercased, e.g. 'ImagePullPolicy'
                  // becomes 'imagePullPolicy'. As before, the first parent that supplies a name
                  // wins.
                  completionMap.putIfAbsent(name.decapitalize(), childObject)
                }
              }
            }
            // The lowercased names are compared with the literal key texts, so a key written as
            // 'Name' does not hide the suggestion 'name'.
            val filteredMap = completionMap.filterKeys { !yamlInsertedKeys.contains(it) }
            for (entry in filteredMap) {
              val elementBuilder = LookupElementBuilder.create(entry.value, entry.key)
                  .withIcon(Nodes.Property)
                  .withInsertHandler(object : InsertHandler<LookupElement> {
                    override fun handleInsert(context: InsertionContext, item: LookupElement) {
                      val toInsert = if (new) (item.lookupString + ": ") else (item.lookupString)
                      context.document.replaceString(context.startOffset, context.tailOffset, toInsert)
                      // Moves the caret past the appended suffix: 2 columns after ': ' for a new
                      // key, 0 otherwise.
                      context.editor.caretModel.moveCaretRelatively(toInsert.length - item.lookupString.length, 0, false, false, true)
                    }
                  })
              result.addElement(elementBuilder)
            }
          }


        }
    )
  }
}
