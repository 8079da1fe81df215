/* Stand-in for the IDE host: the base of YAML scalars. The value comes from the parser (SnakeYAML); after an
   edit it is worked out again from the scalar's text. */
package org.jetbrains.yaml.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;

import java.io.StringReader;
import java.util.List;

public abstract class YAMLScalarImpl extends YAMLValueImpl implements YAMLScalar {
  private volatile String myValue;

  protected YAMLScalarImpl(@NotNull IElementType type) { super(type); }

  /** Keeps the value the parser gave. */
  void setParsedValue(@Nullable String value) { myValue = value; }

  @Override protected void subtreeChanged() { myValue = null; }

  @Override public @NotNull String getTextValue() {
    String value = myValue;
    if (value == null) myValue = value = computeTextValue();
    return value;
  }

  /** The offset in this scalar where its content starts (after an anchor or a tag). */
  protected int contentStart() {
    for (TreeElement child : children()) {
      IElementType type = child.getElementType();
      if (type == YAMLTokenTypes.ANCHOR || type == YAMLTokenTypes.TAG || YAMLTokenTypes.WHITESPACE_TOKENS.contains(type)) continue;
      return child.getStartOffsetInParent();
    }
    return getTextLength();
  }

  /** The text of the content: the scalar without its anchor or tag. */
  protected @NotNull String contentText() { return getText().substring(contentStart()); }

  protected @NotNull String computeTextValue() { return decode(contentText()); }

  @Override public @NotNull List<TextRange> getContentRanges() { return List.of(new TextRange(contentStart(), getTextLength())); }

  @Override protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitScalar(this); }

  /** The value of the YAML scalar written as [text]. */
  public static @NotNull String decode(@NotNull String text) {
    if (text.isEmpty()) return "";
    char first = text.charAt(0);
    if (text.indexOf('\n') < 0) {
      if (first == '\'' && text.length() >= 2 && text.endsWith("'")) return text.substring(1, text.length() - 1).replace("''", "'");
      if (first == '"' && text.length() >= 2 && text.endsWith("\"") && text.indexOf('\\') < 0) return text.substring(1, text.length() - 1);
      if (first != '"' && first != '\'' && first != '|' && first != '>') return text.trim();
    }
    try {
      Node node = new Yaml(new LoaderOptions()).compose(new StringReader("--- " + text));
      if (node instanceof ScalarNode) return ((ScalarNode)node).getValue();
    }
    catch (RuntimeException ignored) {
    }
    return text.trim();
  }
}
