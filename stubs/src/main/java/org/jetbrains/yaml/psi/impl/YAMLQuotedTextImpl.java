/* Stand-in for the IDE host: a quoted YAML scalar ('...' or "..."). */
package org.jetbrains.yaml.psi.impl;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.psi.YAMLQuotedText;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

import java.util.List;

public class YAMLQuotedTextImpl extends YAMLScalarImpl implements YAMLQuotedText {
  public YAMLQuotedTextImpl() { super(YAMLElementTypes.SCALAR_QUOTED_STRING); }

  /** The content between the quotes. */
  @Override public @NotNull List<TextRange> getContentRanges() {
    int start = contentStart();
    int end = getTextLength();
    String text = getText();
    // This stub gives one range between the quotes, even across several lines. IntelliJ gives one
    // range per line.
    if (end - start >= 2 && text.charAt(end - 1) == text.charAt(start)) return List.of(new TextRange(start + 1, end - 1));
    return List.of(new TextRange(Math.min(start + 1, end), end));
  }

  @Override protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitQuotedText(this); }
}
