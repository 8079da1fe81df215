/* Stand-in for the IDE host: the colours of a language's tokens. (The host's highlighter also gives a lexer;
   the lexer classes are not in the stand-in.) */
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface SyntaxHighlighter {
  TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType);
}
