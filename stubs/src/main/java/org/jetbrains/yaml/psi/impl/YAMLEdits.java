/* Stand-in for the IDE host: the small edits a YAML tree needs: new white space leaves, the column of an
   element, and moving a copied subtree to another indentation. */
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLTokenTypes;

import java.util.ArrayList;
import java.util.List;

public final class YAMLEdits {
  private YAMLEdits() { }

  public static @NotNull TreeElement eol() { return new PsiWhiteSpaceImpl(YAMLTokenTypes.EOL, "\n"); }
  public static @NotNull TreeElement indent(int size) { return new PsiWhiteSpaceImpl(YAMLTokenTypes.INDENT, " ".repeat(Math.max(0, size))); }
  public static @NotNull TreeElement space() { return new PsiWhiteSpaceImpl(YAMLTokenTypes.WHITESPACE, " "); }

  /** The column of [element] in the text of the tree it stands in. */
  public static int column(@NotNull PsiElement element) {
    TreeElement e = (TreeElement)element;
    String text = e.getRoot().getText();
    int start = e.getStartOffset();
    int lineStart = text.lastIndexOf('\n', start - 1) + 1;
    return start - lineStart;
  }

  /** Shifts every line after the first of a detached [subtree] by [delta] columns. */
  public static void reindent(@NotNull TreeElement subtree, int delta) {
    if (delta == 0) return;
    List<TreeElement> leaves = new ArrayList<>();
    collectLeaves(subtree, leaves);
    for (int i = 0; i + 1 < leaves.size(); i++) {
      if (leaves.get(i).getElementType() != YAMLTokenTypes.EOL) continue;
      TreeElement next = leaves.get(i + 1);
      if (next.getElementType() == YAMLTokenTypes.INDENT) {
        int size = next.getTextLength() + delta;
        if (size > 0) ((LeafPsiElement)next).replaceWithText(" ".repeat(size));
        else ((CompositePsiElement)next.getParent()).rawRemoveChild(next);
      }
      else if (delta > 0 && next.getElementType() != YAMLTokenTypes.EOL) {
        CompositePsiElement parent = (CompositePsiElement)next.getParent();
        parent.rawInsertChild(parent.rawChildren().indexOf(next), indent(delta));
      }
    }
  }

  private static void collectLeaves(TreeElement element, List<TreeElement> leaves) {
    if (element instanceof CompositePsiElement) {
      for (TreeElement child : ((CompositePsiElement)element).rawChildren()) collectLeaves(child, leaves);
    }
    else leaves.add(element);
  }

  /** A detached copy of [element], moved to start at column [targetColumn] instead of its own. */
  public static @NotNull TreeElement copyAt(@NotNull PsiElement element, int targetColumn) {
    int delta = targetColumn - column(element);
    TreeElement copy = ((TreeElement)element).deepCopy();
    reindent(copy, delta);
    copy.setCopyColumn(targetColumn);
    return copy;
  }

  /**
   * Keeps the lines of copies inserted into [parent] at [index] aligned with their first line: a copy of a
   * YAML node that stood at one column and now starts at another has its other lines moved by the same
   * amount, so that the text stays the YAML it was.
   */
  public static void alignInserted(@NotNull CompositePsiElement parent, int index, @NotNull List<TreeElement> newChildren) {
    List<TreeElement> children = parent.rawChildren();
    int offset = index < children.size() ? children.get(index).getStartOffset() : parent.getStartOffset() + parent.getTextLength();
    String text = parent.getRoot().getText();
    int column = offset - (text.lastIndexOf('\n', offset - 1) + 1);
    for (TreeElement child : newChildren) {
      int copyColumn = child.getCopyColumn();
      if (copyColumn >= 0 && copyColumn != column) {
        reindent(child, column - copyColumn);
        child.setCopyColumn(column);
      }
      String childText = child.getText();
      int lastBreak = childText.lastIndexOf('\n');
      column = lastBreak >= 0 ? childText.length() - lastBreak - 1 : column + childText.length();
    }
  }

  /** Whether [value] takes lines of its own (a block mapping or sequence, also an empty one that items go into). */
  public static boolean isBlockCollection(@NotNull PsiElement value) {
    return value instanceof YAMLBlockMappingImpl || value instanceof YAMLBlockSequenceImpl;
  }

  /** Removes [element] with the white space and line break around it, so that its line goes with it. */
  public static void deleteWithSurroundingWhitespace(@NotNull PsiElement element) { delete(element, true); }

  /** Removes the white space and line break around [element], not the element itself. */
  public static void deleteSurroundingWhitespace(@NotNull PsiElement element) { delete(element, false); }

  private static void delete(@NotNull PsiElement element, boolean withElement) {
    CompositePsiElement parent = (CompositePsiElement)element.getParent();
    if (parent == null) return;
    List<TreeElement> children = parent.rawChildren();
    int index = children.indexOf((TreeElement)element);
    int from = index, to = index;
    while (from > 0 && isSpace(children.get(from - 1)) && children.get(from - 1).getElementType() != YAMLTokenTypes.EOL) from--;
    if (from > 0 && children.get(from - 1).getElementType() == YAMLTokenTypes.EOL) from--;
    else {
      while (to + 1 < children.size() && isSpace(children.get(to + 1)) && children.get(to + 1).getElementType() != YAMLTokenTypes.EOL) to++;
      if (to + 1 < children.size() && children.get(to + 1).getElementType() == YAMLTokenTypes.EOL) {
        to++;
        if (to + 1 < children.size() && children.get(to + 1).getElementType() == YAMLTokenTypes.INDENT) to++;
      }
    }
    if (withElement) {
      parent.removeChildren(from, to);
      return;
    }
    if (index + 1 <= to) parent.removeChildren(index + 1, to);
    if (from <= index - 1) parent.removeChildren(from, index - 1);
  }

  private static boolean isSpace(TreeElement element) { return YAMLTokenTypes.WHITESPACE_TOKENS.contains(element.getElementType()); }
}
