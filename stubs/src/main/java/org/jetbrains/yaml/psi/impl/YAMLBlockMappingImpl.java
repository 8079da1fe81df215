/* Stand-in for the IDE host: a block mapping: one key-value per line at the same indentation. */
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.psi.YAMLKeyValue;

import java.util.ArrayList;
import java.util.List;

public class YAMLBlockMappingImpl extends YAMLMappingImpl {
  public YAMLBlockMappingImpl() { super(YAMLElementTypes.MAPPING); }

  @Override protected void addKeyValue(@NotNull YAMLKeyValue keyValue) {
    List<YAMLKeyValue> existing = getKeyValues();
    int column = existing.isEmpty() ? YAMLEdits.column(this) : YAMLEdits.column(existing.get(0));
    List<TreeElement> added = new ArrayList<>();
    if (!existing.isEmpty()) {
      added.add(YAMLEdits.eol());
      if (column > 0) added.add(YAMLEdits.indent(column));
    }
    added.add(YAMLEdits.copyAt(keyValue, column));
    int index = existing.isEmpty() ? children().size() : children().indexOf((TreeElement)existing.get(existing.size() - 1)) + 1;
    insertChildren(index, added);
  }

  /** A key-value added to a block mapping goes on a line of its own, at the mapping's indentation. */
  @Override public PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    if (element instanceof YAMLKeyValue && anchor == null && !getKeyValues().isEmpty()) {
      addKeyValue((YAMLKeyValue)element);
      List<YAMLKeyValue> keyValues = getKeyValues();
      return keyValues.get(keyValues.size() - 1);
    }
    return super.addBefore(element, anchor);
  }
}
