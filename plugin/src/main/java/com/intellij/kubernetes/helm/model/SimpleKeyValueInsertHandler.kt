/*
 * Completion insert handler that, once a lookup item is accepted, adds a pair named keyName to the
 * YAML mapping around the completed scalar. The item's string becomes the value, quoted when
 * needed.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getTypedAncestorOrSelf
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLQuotedText
import org.jetbrains.yaml.psi.YAMLScalar

open class SimpleKeyValueInsertHandler(private val keyName: String): InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, item: LookupElement) {
        // Looks in the original file at the completion start. If no element, scalar or enclosing
        // mapping is found, nothing is inserted.
        val element = context.file.originalFile.findElementAt(context.startOffset) ?: return
        val scalarValue = element.getTypedAncestorOrSelf(YAMLScalar::class.java) ?: return
        val mapping = scalarValue.getTypedAncestorOrSelf(YAMLMapping::class.java) ?: return
        val text = getInsertString(item)
        // Quote the value unless it is already quoted, the scalar is unquoted, or it starts with '@'
        val valueScalarText = if (text.startsWith('"')
            || scalarValue !is YAMLQuotedText
            || scalarValue.getEffectiveText().startsWith('@'))
            text
            else "\"$text\""
        val elementGenerator = YAMLElementGenerator.getInstance(context.project)
        // The pair is built by the generator and handed to the mapping's putKeyValue.
        mapping.putKeyValue(elementGenerator.createYamlKeyValue(keyName, valueScalarText))
    }

    /**
     * Subclasses override this to insert something other than the lookup string.
     */
    open fun getInsertString(item: LookupElement) = item.lookupString
}
