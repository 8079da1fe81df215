/* Stand-in for the IDE host: changes the value part of a YAML scalar; the scalar is written again and parsed. */
package org.jetbrains.yaml.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLElementGenerator;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLValue;

import java.util.List;

public final class YAMLScalarManipulator implements ElementManipulator<YAMLScalar> {
  public static final YAMLScalarManipulator INSTANCE = new YAMLScalarManipulator();

  @Override public @Nullable YAMLScalar handleContentChange(@NotNull YAMLScalar element, @NotNull TextRange range, String newContent) {
    String newText = range.replace(element.getText(), newContent);
    YAMLKeyValue dummy = YAMLElementGenerator.getInstance(element.getProject()).createYamlKeyValue("foo", newText);
    YAMLValue value = dummy.getValue();
    if (value == null) return element;
    PsiElement replaced = element.replace(value);
    return replaced instanceof YAMLScalar ? (YAMLScalar)replaced : element;
  }

  @Override public @NotNull TextRange getRangeInElement(@NotNull YAMLScalar element) {
    List<TextRange> ranges = element.getContentRanges();
    if (ranges.isEmpty()) return new TextRange(0, element.getTextLength());
    return new TextRange(ranges.get(0).getStartOffset(), ranges.get(ranges.size() - 1).getEndOffset());
  }
}
