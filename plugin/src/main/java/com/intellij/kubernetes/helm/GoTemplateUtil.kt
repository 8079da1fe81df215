/*
 * Helpers for Go template PSI in Helm charts. They build throwaway in-memory template files to
 * obtain identifier and string-literal elements, and they classify literals and identifiers by the
 * tree around them. createGoTemplateIdentifier and createGoTemplateStringLiteral both parse text
 * through createDummyGoTemplateWithText and take the first matching element. isTemplateReference
 * and getTemplateDefinition decide whether a string literal names a template being used or
 * defined. match compares a field chain with a list of names from the end backwards. The functions
 * keep no state between calls.
 */
package com.intellij.kubernetes.helm

import com.goide.template.GoTemplateCompletionContributor
import com.goide.template.GoTemplateTypes
import com.goide.template.file.GoTemplateFileType
import com.goide.template.psi.GoTemplateDefineStatement
import com.goide.template.psi.GoTemplateFieldChainExpr
import com.goide.template.psi.GoTemplateFile
import com.goide.template.psi.GoTemplateLiteral
import com.goide.template.psi.GoTemplateLiteralExpr
import com.goide.template.psi.GoTemplatePipeline
import com.goide.template.psi.GoTemplateStringLiteral
import com.goide.template.psi.GoTemplateTemplateStatement
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.LocalTimeCounter

/**
 * The fourth argument stamps the file with the current local time counter and the fifth enables
 * PSI events; the cast assumes the factory yields a Go template file for this file type.
 */
fun createDummyGoTemplateWithText(project: Project, text: String): GoTemplateFile {
  return PsiFileFactory.getInstance(project).createFileFromText(
    "temp.${GoTemplateFileType.INSTANCE.defaultExtension}",
    GoTemplateFileType.INSTANCE,
    text,
    LocalTimeCounter.currentTime(),
    true
  ) as GoTemplateFile
}

fun createGoTemplateIdentifier(project: Project, id: String): PsiElement {
  // For id "name" the parsed text is {{ .name }}; first() throws NoSuchElementException if no
  // IDENTIFIER token comes out of the parse.
  val tempFile = createDummyGoTemplateWithText(project, "{{ .$id }}")
  return PsiTreeUtil.collectElements(tempFile) {
    val node = it.node
    node.elementType == GoTemplateTypes.IDENTIFIER
  }.first()
}

fun createGoTemplateStringLiteral(project: Project, varName: String): PsiElement {
  // varName is placed between quotes as it is, without escaping; first() throws if the text yields
  // no string literal.
  val tempFile = createDummyGoTemplateWithText(project, "{{ \"$varName\" }}")
  return PsiTreeUtil.collectElementsOfType(tempFile, GoTemplateStringLiteral::class.java).first()
}

fun getStringFromStringLiteral(literal: GoTemplateStringLiteral): String {
  // The literal's text still carries its quotes, so "\"foo\"" becomes foo.
  return StringUtil.unquoteString(literal.text)
}

fun isTemplateReference(str: GoTemplateStringLiteral): Boolean {
  // Inside a template statement only that statement's own name literal counts; any other literal
  // there returns false without the include check below.
  val application = PsiTreeUtil.getParentOfType(str, GoTemplateTemplateStatement::class.java)
  if (application != null) {
    return application.stringLiteral == str
  }
  // {{ include "name" ... }}: the string literal right after "include" names a template
  val pipeline = PsiTreeUtil.getParentOfType(str, GoTemplatePipeline::class.java)
  // Only the second expression of the nearest pipeline counts, so {{ include "a" "b" }} returns
  // true for "a" and false for "b".
  if (pipeline != null) {
    val expressionList = pipeline.expressionList
    val firstExpression = expressionList.firstOrNull()
    if (firstExpression is GoTemplateLiteralExpr) {
      val literal = firstExpression.literal
      val identifier = literal.identifier
      if (identifier?.text == "include") {
        val expressions = pipeline.expressionList
        val secondExpression = expressions.getOrNull(1)
        if (secondExpression is GoTemplateLiteralExpr) {
          val secondLiteral = secondExpression.literal
          if (secondLiteral.stringLiteral == str) {
            return true
          }
        }
      }
    }
  }
  return false
}

fun getTemplateDefinition(str: GoTemplateStringLiteral): GoTemplateDefineStatement? {
  // Only the define statement's own name literal yields the statement; any other literal nested
  // inside it gives null.
  val parentOfType = PsiTreeUtil.getParentOfType(str, GoTemplateDefineStatement::class.java)
  var returnValue: GoTemplateDefineStatement? = null
  if (parentOfType != null) {
    val definition = parentOfType
    if (definition.stringLiteral == str) {
      returnValue = definition
    }
  }
  return returnValue
}

fun isStandardGoTemplateFunction(name: String?)
  = GoTemplateCompletionContributor.BUILTIN_FUNCTIONS.contains(name)

/**
 * True for a literal itself or for an IDENTIFIER token whose direct parent is a literal.
 */
fun isFunctionReference(refElement: PsiElement): Boolean {
  return refElement is GoTemplateLiteral ||
         (isIdentifier(refElement) && refElement.parent is GoTemplateLiteral)
}

/**
 * Accepts either the chain expression or its identifier token; any other element gives null.
 */
fun getOwnerFieldChain(element: PsiElement): GoTemplateFieldChainExpr? {
  if (element is GoTemplateFieldChainExpr) {
    return element
  }
  if (isIdentifier(element)) {
    val parent = element.parent
    return parent as? GoTemplateFieldChainExpr
  }
  return null
}

fun isIdentifier(element: PsiElement): Boolean {
  val node = element.node
  return node.elementType == GoTemplateTypes.IDENTIFIER
}

// Matches the field chain against the names from its last element backwards, ignoring case
fun match(fieldChain: GoTemplateFieldChainExpr?, nameChain: List<String>): Boolean {
  // Each step compares the chain's identifier with the last name and recurses on the qualifier
  // with the list shortened by one, so both must run out together. For names [Values, image] and a
  // chain image qualified by the chain Values, image matches image, then Values matches Values,
  // then the null qualifier meets an empty list and gives true. A qualifier that is not a field
  // chain casts to null and matches only an empty remainder.
  val lastInNameChain = nameChain.lastOrNull()
  return if (fieldChain == null || lastInNameChain == null) {
    fieldChain == null && nameChain.isEmpty()
  } else {
    val identifier = fieldChain.identifier
    identifier.text.compareTo(lastInNameChain, true) == 0 &&
      match(fieldChain.qualifier as? GoTemplateFieldChainExpr, nameChain.subList(0, nameChain.size - 1))
  }
}
