/* Stand-in for the IDE host: Markdown to HTML, handed on to the commonmark library. */
package com.intellij.markdown.utils

import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

fun convertMarkdownToHtml(markdownText: String): String =
  HtmlRenderer.builder().build().render(Parser.builder().build().parse(markdownText))
