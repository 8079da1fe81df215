/*
 * Offers completion for Go template identifiers by asking HelmGoTemplateResolver which Helm
 * objects the identifier at the caret can belong to, then listing the named children of those
 * objects. The children are collected into an insertion-ordered map keyed by name. Each entry
 * becomes a lookup element with a function or property icon, and deprecated entries are struck
 * out. Accepting an entry rewrites the inserted text with the entry's name.
 */
package com.intellij.kubernetes.helm.completion

import com.goide.template.GoTemplateTypes
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons.Nodes
import com.intellij.kubernetes.helm.gotpl.model.HelmGoTemplateResolver
import com.intellij.kubernetes.helm.model.HelmObject
import com.intellij.patterns.PlatformPatterns
import com.intellij.util.ProcessingContext

class ChartsTemplateCompletionContributor : CompletionContributor() {

  init {
    extend(CompletionType.BASIC,
      PlatformPatterns.psiElement(GoTemplateTypes.IDENTIFIER),
      object : CompletionProvider<CompletionParameters>() {
        override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
          val resolver = HelmGoTemplateResolver.getInstance(parameters.originalFile.project)
          val parentObjects = resolver.resolveParentObjectsByReference(parameters.position);
          // Insertion-ordered map: when several parent objects expose the same name, putIfAbsent
          // keeps the child from the first parent, so each name is offered once.
          val completionMap = linkedMapOf<String, HelmObject>()
          for (obj in parentObjects) {
            obj.names.forEach { name ->
              val childObject = obj.findChildObject(name)
              if (childObject != null) {
                completionMap.putIfAbsent(name, childObject)
              }
            }
          }
          for (entry in completionMap) {
            // The lookup string is the name; the HelmObject is stored as the lookup object.
            val elementBuilder = LookupElementBuilder.create(entry.value, entry.key)
                .withIcon(if(entry.value.isFunction()) Nodes.Function else Nodes.Property)
                .withStrikeoutness(entry.value.isDeprecated())
                .withCaseSensitivity(false)
                .withInsertHandler(object : InsertHandler<LookupElement> {
                  override fun handleInsert(context: InsertionContext, item: LookupElement) {
                    // Rewrites the span from startOffset to tailOffset with the exact lookup
                    // string, so the inserted text takes the name's own casing even though
                    // matching ignores case.
                    context.document.replaceString(context.startOffset, context.tailOffset, item.lookupString)
                  }

                })
            // Each added element carries its HelmObject as the lookup object, so later handlers
            // can reach the resolved object instead of only its name.
            result.addElement(elementBuilder)
          }
        }
      }
    )
  }

}
