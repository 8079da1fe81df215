/* Stand-in for the IDE host: a block sequence: one "- item" per line at the same indentation. */
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.psi.YAMLSequenceItem;

import java.util.ArrayList;
import java.util.List;

public class YAMLBlockSequenceImpl extends YAMLSequenceImpl {
  public YAMLBlockSequenceImpl() { super(YAMLElementTypes.SEQUENCE); }

  /** An item added at the end of a block sequence goes on a line of its own, at the sequence's indentation. */
  @Override public PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    if (!(element instanceof YAMLSequenceItem) || anchor != null) return super.addBefore(element, anchor);
    List<YAMLSequenceItem> items = getItems();
    int column = items.isEmpty() ? YAMLEdits.column(this) : YAMLEdits.column(items.get(0));
    List<TreeElement> added = new ArrayList<>();
    if (!items.isEmpty()) {
      added.add(YAMLEdits.eol());
      if (column > 0) added.add(YAMLEdits.indent(column));
    }
    TreeElement copy = YAMLEdits.copyAt(element, column);
    added.add(copy);
    int index = items.isEmpty() ? children().size() : children().indexOf((TreeElement)items.get(items.size() - 1)) + 1;
    insertChildren(index, added);
    return copy;
  }
}
