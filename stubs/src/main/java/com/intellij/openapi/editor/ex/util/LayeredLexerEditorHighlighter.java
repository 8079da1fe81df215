/* Stand-in for the IDE host: an editor highlighter whose base highlighter hands the tokens of some types to
   other highlighters (layers). The host's lexer engine is not rebuilt: it keeps the highlighters. */
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class LayeredLexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter myHighlighter;
  private final Map<IElementType, LayerDescriptor> myLayers = new LinkedHashMap<>();

  public LayeredLexerEditorHighlighter(@NotNull SyntaxHighlighter highlighter, @NotNull EditorColorsScheme scheme) {
    myHighlighter = highlighter;
  }

  public synchronized void registerLayer(@NotNull IElementType tokenType, @NotNull LayerDescriptor layerHighlighter) {
    myLayers.put(tokenType, layerHighlighter);
  }
}
