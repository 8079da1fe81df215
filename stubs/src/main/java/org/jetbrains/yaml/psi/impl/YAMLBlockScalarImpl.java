/* Stand-in for the IDE host: a block scalar: a header line ("|" or ">" with indicators) and indented lines. */
package org.jetbrains.yaml.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.YAMLBlockScalar;

import java.util.ArrayList;
import java.util.List;

public abstract class YAMLBlockScalarImpl extends YAMLScalarImpl implements YAMLBlockScalar {
  protected YAMLBlockScalarImpl(@NotNull IElementType type) { super(type); }

  /** One range per content line (the line's text after the block's indentation, with its line break). */
  @Override public @NotNull List<TextRange> getContentRanges() {
    List<TextRange> ranges = new ArrayList<>();
    boolean header = true;
    int lineStart = -1;
    // The block's indentation is that of its first content line; a deeper line keeps the rest of its indent.
    int blockIndent = -1;
    int indentStart = -1;
    int indentLength = 0;
    for (TreeElement child : children()) {
      IElementType type = child.getElementType();
      int start = child.getStartOffsetInParent();
      if (type == YAMLTokenTypes.EOL) {
        if (header) header = false;
        else if (lineStart >= 0) ranges.add(new TextRange(lineStart, start + 1));
        else ranges.add(new TextRange(start, start + 1));
        lineStart = -1;
        indentStart = -1;
        indentLength = 0;
      }
      else if (!header && type == YAMLTokenTypes.INDENT) {
        indentStart = start;
        indentLength = child.getTextLength();
      }
      else if (!header && lineStart < 0) {
        if (blockIndent < 0) blockIndent = indentLength;
        lineStart = indentStart >= 0 ? indentStart + Math.min(indentLength, blockIndent) : start;
      }
    }
    if (lineStart >= 0) ranges.add(new TextRange(lineStart, getTextLength()));
    return ranges;
  }
}
