/* Stand-in for the IDE host: Markdown to HTML, handed on to the JetBrains markdown library. */
package com.intellij.markdown.utils

import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.parser.MarkdownParser

fun convertMarkdownToHtml(markdownText: String): String {
  val flavour = GFMFlavourDescriptor()
  val tree = MarkdownParser(flavour).buildMarkdownTreeFromString(markdownText)
  return HtmlGenerator(markdownText, tree, flavour).generateHtml()
}
