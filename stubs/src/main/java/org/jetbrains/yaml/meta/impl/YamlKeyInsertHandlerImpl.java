// Stand-in for the IDE host: after a completed key, writes the colon and what the field's value needs:
// ": " for a scalar, a new indented line for an object, a new "- " item for a field of many values.
package org.jetbrains.yaml.meta.impl;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.meta.model.Field;
import org.jetbrains.yaml.meta.model.YamlScalarType;

public class YamlKeyInsertHandlerImpl implements InsertHandler<LookupElement> {
  private final boolean myNeedsSequenceItemMark;
  private final Field myField;

  public YamlKeyInsertHandlerImpl(boolean needsSequenceItemMark, @NotNull Field field) {
    myNeedsSequenceItemMark = needsSequenceItemMark;
    myField = field;
  }

  public @NotNull Field getField() { return myField; }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    Document document = context.getDocument();
    CharSequence text = document.getCharsSequence();
    int start = context.getStartOffset();
    int tail = context.getTailOffset();
    int lineStart = start;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    StringBuilder indent = new StringBuilder();
    for (int i = lineStart; i < start && (text.charAt(i) == ' ' || text.charAt(i) == '-'); i++) indent.append(' ');

    String prefix = myNeedsSequenceItemMark ? "- " : "";
    if (!prefix.isEmpty()) {
      document.insertString(start, prefix);
      tail += prefix.length();
      indent.append("  ");
    }
    if (tail < text.length() && document.getCharsSequence().charAt(tail) == ':') {
      context.setTailOffset(tail);
      return;
    }
    String suffix;
    if (myField.isMany()) {
      suffix = ":\n" + indent + "  - ";
    }
    else if (myField.getDefaultType() instanceof YamlScalarType) {
      suffix = ": ";
    }
    else {
      suffix = ":\n" + indent + "  ";
    }
    document.insertString(tail, suffix);
    context.setTailOffset(tail + suffix.length());
    if (context.getEditor() != null) {
      context.getEditor().getCaretModel().moveToOffset(tail + suffix.length());
    }
  }
}
