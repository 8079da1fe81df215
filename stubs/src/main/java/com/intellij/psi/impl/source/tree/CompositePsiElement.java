/* Stand-in for the IDE host: an element with children; its text is the text of its children. */
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompositePsiElement extends TreeElement {
  private ArrayList<TreeElement> myChildren = new ArrayList<>();
  private int myLength = -1;
  private int[] myStarts;
  private String myText;

  public CompositePsiElement(@NotNull IElementType type) { super(type); }

  /** The children; a file makes sure first that its tree stands for its current text. */
  protected @NotNull List<TreeElement> children() { return myChildren; }

  /** The children as they are, without a re-parse. */
  public final @NotNull List<TreeElement> rawChildren() { return Collections.unmodifiableList(myChildren); }

  /** Adds [child] at the end while a tree is being built: no events. */
  public void rawAddChild(@NotNull TreeElement child) {
    child.myParent = this;
    child.myIndex = myChildren.size();
    myChildren.add(child);
    myLength = -1;
    myStarts = null;
    myText = null;
  }

  /** Inserts [child] at [index] in a tree that is being built or is attached nowhere: no events. */
  public void rawInsertChild(int index, @NotNull TreeElement child) {
    child.myParent = this;
    myChildren.add(index, child);
    reindex(index);
    invalidateCaches();
  }

  /** Removes [child] from a tree that is being built or is attached nowhere: no events. */
  public void rawRemoveChild(@NotNull TreeElement child) {
    int index = myChildren.indexOf(child);
    if (index < 0) return;
    myChildren.remove(index);
    child.myParent = null;
    reindex(index);
    invalidateCaches();
  }

  /** Drops all children while a tree is being rebuilt: no events. */
  protected void rawRemoveAllChildren() {
    for (TreeElement child : myChildren) {
      child.myParent = null;
      child.myInvalidated = true;
      child.myOrigin = getContainingFile();
    }
    myChildren = new ArrayList<>();
    invalidateCaches();
  }

  /** The child at [index], without a re-parse: siblings of an element stay in the element's tree. */
  @Nullable TreeElement childAt(int index) {
    List<TreeElement> children = myChildren;
    return index >= 0 && index < children.size() ? children.get(index) : null;
  }

  synchronized int childStart(int index) {
    int[] starts = myStarts;
    if (starts == null || starts.length != myChildren.size()) {
      starts = new int[myChildren.size()];
      int offset = 0;
      for (int i = 0; i < starts.length; i++) {
        starts[i] = offset;
        offset += myChildren.get(i).getTextLength();
      }
      myStarts = starts;
    }
    return starts[index];
  }

  @Override public int getTextLength() {
    int length = myLength;
    if (length < 0) {
      length = 0;
      for (TreeElement child : myChildren) length += child.getTextLength();
      myLength = length;
    }
    return length;
  }

  @Override public @NotNull String getText() {
    String text = myText;
    if (text == null) {
      StringBuilder builder = new StringBuilder(getTextLength());
      appendText(builder);
      myText = text = builder.toString();
    }
    return text;
  }

  private void appendText(StringBuilder builder) {
    for (TreeElement child : myChildren) {
      if (child instanceof CompositePsiElement) ((CompositePsiElement)child).appendText(builder);
      else builder.append(child.getText());
    }
  }

  /** Drops the cached lengths and texts of this element and its ancestors. */
  public void invalidateCaches() {
    for (TreeElement e = this; e != null; e = e.myParent) {
      if (e instanceof CompositePsiElement) {
        CompositePsiElement c = (CompositePsiElement)e;
        c.myLength = -1;
        c.myStarts = null;
        c.myText = null;
      }
      e.subtreeChanged();
    }
  }

  @Override protected void copied(@NotNull TreeElement original) {
    myStarts = null;
    myText = null;
    myLength = -1;
    ArrayList<TreeElement> children = new ArrayList<>();
    for (TreeElement child : ((CompositePsiElement)original).myChildren) {
      TreeElement copy = child.deepCopy();
      copy.myOrigin = null;
      copy.myParent = this;
      copy.myIndex = children.size();
      children.add(copy);
    }
    myChildren = children;
  }

  // the tree

  @Override public PsiElement[] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (TreeElement child : children()) if (child instanceof CompositePsiElement) result.add(child);
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override public PsiElement getFirstChild() {
    List<TreeElement> children = children();
    return children.isEmpty() ? null : children.get(0);
  }

  @Override public PsiElement getLastChild() {
    List<TreeElement> children = children();
    return children.isEmpty() ? null : children.get(children.size() - 1);
  }

  @Override public @Nullable ASTNode getFirstChildNode() { return (ASTNode)getFirstChild(); }

  @Override public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (TreeElement child : children()) if (filter == null || filter.contains(child.getElementType())) result.add(child);
    return result.toArray(ASTNode.EMPTY_ARRAY);
  }

  @Override public @Nullable PsiElement findElementAt(int offset) {
    children();
    if (offset < 0 || offset >= getTextLength()) return null;
    TreeElement e = this;
    while (e instanceof CompositePsiElement) {
      CompositePsiElement c = (CompositePsiElement)e;
      int index = c.childIndexAt(offset);
      if (index < 0) return c;
      offset -= c.childStart(index);
      e = c.myChildren.get(index);
    }
    return e;
  }

  private int childIndexAt(int offset) {
    int low = 0, high = myChildren.size() - 1, found = -1;
    while (low <= high) {
      int mid = (low + high) >>> 1;
      if (childStart(mid) <= offset) {
        found = mid;
        low = mid + 1;
      }
      else high = mid - 1;
    }
    // zero-length children share their start with the next one: take the one that covers the offset
    while (found >= 0 && myChildren.get(found).getTextLength() == 0) found--;
    return found >= 0 && childStart(found) + myChildren.get(found).getTextLength() > offset ? found : -1;
  }

  // editing

  private int indexOfChild(@NotNull PsiElement child) {
    List<TreeElement> children = children();
    if (child instanceof TreeElement) {
      TreeElement e = (TreeElement)child;
      if (e.myParent == this && e.myIndex < children.size() && children.get(e.myIndex) == e) return e.myIndex;
    }
    throw new IllegalArgumentException(child + " is not a child of " + this);
  }

  private List<TreeElement> copiesOfRange(PsiElement first, PsiElement last) {
    List<TreeElement> copies = new ArrayList<>();
    for (PsiElement e = first; e != null; e = e.getNextSibling()) {
      copies.add(copyOf(e));
      if (e == last) break;
    }
    return copies;
  }

  /** Lets a language adjust detached [newChildren] before they are inserted at [index] (e.g. their indentation). */
  protected void beforeInsert(int index, @NotNull List<TreeElement> newChildren) { }

  /** Inserts [newChildren] at [index] and tells the file. */
  public void insertChildren(int index, @NotNull List<TreeElement> newChildren) {
    if (newChildren.isEmpty()) return;
    beforeInsert(index, newChildren);
    PsiFileImpl file = fileBeforeChange();
    for (TreeElement child : newChildren) {
      child.myParent = this;
      child.myOrigin = null;
      child.myInvalidated = false;
    }
    myChildren.addAll(index, newChildren);
    reindex(index);
    changed(file);
  }

  /** Removes the children from [from] to [to] (inclusive) and tells the file. */
  public void removeChildren(int from, int to) {
    if (from > to) return;
    PsiFileImpl file = fileBeforeChange();
    PsiFile containing = getContainingFile();
    for (int i = from; i <= to; i++) {
      TreeElement child = myChildren.get(i);
      child.myParent = null;
      child.myInvalidated = true;
      child.myOrigin = containing;
    }
    myChildren.subList(from, to + 1).clear();
    reindex(from);
    changed(file);
  }

  public @NotNull TreeElement replaceChild(@NotNull TreeElement oldChild, @NotNull TreeElement newChild) {
    int index = indexOfChild(oldChild);
    beforeInsert(index, List.of(newChild));
    PsiFileImpl file = fileBeforeChange();
    oldChild.myParent = null;
    oldChild.myInvalidated = true;
    oldChild.myOrigin = getContainingFile();
    newChild.myParent = this;
    newChild.myOrigin = null;
    newChild.myInvalidated = false;
    myChildren.set(index, newChild);
    reindex(index);
    changed(file);
    return newChild;
  }

  private void reindex(int from) {
    for (int i = from; i < myChildren.size(); i++) myChildren.get(i).myIndex = i;
  }

  private @Nullable PsiFileImpl fileBeforeChange() {
    TreeElement root = getRoot();
    if (!(root instanceof PsiFileImpl)) return null;
    PsiFileImpl file = (PsiFileImpl)root;
    file.beforePsiChange(this);
    return file;
  }

  private void changed(@Nullable PsiFileImpl file) {
    invalidateCaches();
    if (file != null) file.afterPsiChange(this);
  }

  @Override public PsiElement add(@NotNull PsiElement element) { return addBefore(element, null); }

  /**
   * The copy is inserted with no write-action or writability check, while IntelliJ fails when PSI
   * is changed outside a write action.
   */
  @Override public PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    int index = anchor == null ? children().size() : indexOfChild(anchor);
    TreeElement copy = copyOf(element);
    insertChildren(index, List.of(copy));
    return copy;
  }

  @Override public PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    int index = anchor == null ? 0 : indexOfChild(anchor) + 1;
    TreeElement copy = copyOf(element);
    insertChildren(index, List.of(copy));
    return copy;
  }

  @Override public PsiElement addRange(PsiElement first, PsiElement last) { return addRangeBefore(first, last, null); }

  @Override public PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, PsiElement anchor) {
    int index = anchor == null ? children().size() : indexOfChild(anchor);
    List<TreeElement> copies = copiesOfRange(first, last);
    insertChildren(index, copies);
    return copies.isEmpty() ? null : copies.get(0);
  }

  /**
   * Removes the range with no write-action or writability check, unlike IntelliJ, where changing
   * PSI outside a write action fails.
   */
  @Override public void deleteChildRange(PsiElement first, PsiElement last) { removeChildren(indexOfChild(first), indexOfChild(last)); }
}
