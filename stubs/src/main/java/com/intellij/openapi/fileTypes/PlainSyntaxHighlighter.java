/* Stand-in for the IDE host: the highlighter of text without tokens of its own: no token has a colour. */
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PlainSyntaxHighlighter implements SyntaxHighlighter {
  private static final TextAttributesKey[] EMPTY = new TextAttributesKey[0];

  @Override public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) { return EMPTY; }
}
