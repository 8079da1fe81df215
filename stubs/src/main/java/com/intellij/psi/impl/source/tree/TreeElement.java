/* Stand-in for the IDE host: the base of the PSI trees built here. Each element is its own syntax node; its
   offset is kept relative to its parent, so that an edit only touches the caches of the edited element's
   ancestors. Every character of a file belongs to exactly one leaf. */
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LighterASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.*;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TreeElement implements NavigatablePsiElement, ASTNode, LighterASTNode, UserDataHolder, Cloneable {
  private IElementType myType;
  CompositePsiElement myParent;
  int myIndex;
  /** The file an element was detached from (by a re-parse) or copied from: it still tells the project. */
  PsiFile myOrigin;
  /** Set on the top of a subtree that was deleted or dropped by a re-parse. */
  boolean myInvalidated;
  /** For a copy made to be inserted somewhere: the column at which it stood (or -1). */
  int myCopyColumn = -1;
  private ConcurrentHashMap<Key<?>, Object> myUserData;
  private Map<Key<?>, Object> myCopyableData;

  protected TreeElement(@NotNull IElementType type) { myType = type; }

  // user data

  @SuppressWarnings("unchecked")
  @Override public <T> T getUserData(@NotNull Key<T> key) {
    ConcurrentHashMap<Key<?>, Object> data = myUserData;
    return data == null ? null : (T)data.get(key);
  }

  @Override public synchronized <T> void putUserData(@NotNull Key<T> key, T value) {
    if (myUserData == null) {
      if (value == null) return;
      myUserData = new ConcurrentHashMap<>();
    }
    if (value == null) myUserData.remove(key); else myUserData.put(key, value);
  }

  // the node

  @Override public @NotNull IElementType getElementType() { return myType; }
  @Override public @NotNull IElementType getTokenType() { return myType; }
  @Override public @Nullable ASTNode getTreeParent() { return myParent; }
  @Override public @Nullable ASTNode getTreeNext() { return getNextSibling() instanceof ASTNode ? (ASTNode)getNextSibling() : null; }
  @Override public @Nullable ASTNode getFirstChildNode() { return null; }
  @Override public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) { return ASTNode.EMPTY_ARRAY; }
  @Override public PsiElement getPsi() { return this; }
  @Override public <T extends PsiElement> T getPsi(@NotNull Class<T> clazz) { return clazz.cast(this); }
  @Override public @NotNull ASTNode getNode() { return this; }

  /** The offset of this element in its file. */
  @Override public int getStartOffset() {
    int offset = 0;
    for (TreeElement e = this; e.myParent != null; e = e.myParent) offset += e.myParent.childStart(e.myIndex);
    return offset;
  }

  @Override public int getEndOffset() { return getStartOffset() + getTextLength(); }
  @Override public int getStartOffsetInParent() { return myParent == null ? 0 : myParent.childStart(myIndex); }
  @Override public TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }
  @Override public int getTextOffset() { return getStartOffset(); }

  @Override public abstract int getTextLength();
  @Override public abstract @NotNull String getText();

  @Override public char @NotNull [] textToCharArray() { return getText().toCharArray(); }

  // the tree

  @Override public PsiElement getParent() { return myParent; }
  @Override public PsiElement[] getChildren() { return PsiElement.EMPTY_ARRAY; }
  @Override public PsiElement getFirstChild() { return null; }
  @Override public PsiElement getLastChild() { return null; }

  @Override public PsiElement getNextSibling() {
    CompositePsiElement parent = myParent;
    return parent == null ? null : parent.childAt(myIndex + 1);
  }

  @Override public PsiElement getPrevSibling() {
    CompositePsiElement parent = myParent;
    return parent == null ? null : parent.childAt(myIndex - 1);
  }

  /** The top of the tree this element is attached to. */
  public @NotNull TreeElement getRoot() {
    TreeElement e = this;
    while (e.myParent != null) e = e.myParent;
    return e;
  }

  @Override public PsiFile getContainingFile() {
    TreeElement root = getRoot();
    if (root instanceof PsiFile) return (PsiFile)root;
    return root.myOrigin;
  }

  @Override public PsiManager getManager() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getManager();
  }

  @Override public @NotNull Project getProject() {
    PsiManager manager = getManager();
    if (manager == null) throw new IllegalStateException("Element is not in a file: " + this);
    return manager.getProject();
  }

  @Override public @NotNull Language getLanguage() {
    Language language = myType.getLanguage();
    if (language != Language.ANY) return language;
    PsiElement parent = getParent();
    if (parent != null) return parent.getLanguage();
    PsiFile file = getContainingFile();
    return file != null && file != this ? file.getLanguage() : Language.ANY;
  }

  @Override public @Nullable PsiElement findElementAt(int offset) { return offset >= 0 && offset < getTextLength() ? this : null; }

  @Override public @Nullable PsiReference findReferenceAt(int offset) {
    PsiElement element = findElementAt(offset);
    int base = getStartOffset();
    for (PsiElement e = element; e != null; e = e.getParent()) {
      int start = e.getTextRange().getStartOffset();
      for (PsiReference reference : e.getReferences()) {
        if (reference.getRangeInElement().shiftRight(start).containsOffset(base + offset)) return reference;
      }
      if (e == this) break;
    }
    return null;
  }

  @Override public PsiElement getNavigationElement() { return this; }

  /** For an element of a copy of a file (e.g. the copy that completion works on), the element of the same
      kind at the same offset in the original file. */
  @Override public PsiElement getOriginalElement() {
    PsiFile file = getContainingFile();
    if (file == null) return this;
    PsiFile original = file.getOriginalFile();
    if (original == file) return this;
    PsiElement leaf = original.findElementAt(getStartOffset());
    for (PsiElement e = leaf; e != null; e = e.getParent()) {
      if (e.getClass() == getClass() && e.getTextRange().getStartOffset() == getStartOffset()) return e;
    }
    return this;
  }

  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitElement(this); }

  @Override public boolean isValid() {
    TreeElement root = getRoot();
    if (!(root instanceof PsiFileImpl)) return !root.myInvalidated;
    PsiFileImpl file = (PsiFileImpl)root;
    if (!file.isValid()) return false;
    file.ensureParsed();
    return getRoot() == file;
  }

  @Override public boolean isWritable() { return true; }
  @Override public boolean isPhysical() {
    PsiFile file = getContainingFile();
    return file != null && file != this && file.isPhysical();
  }
  @Override public boolean isEquivalentTo(PsiElement another) { return this == another; }
  @Override public PsiElement getContext() { return getParent(); }

  @Override public @Nullable PsiReference getReference() {
    PsiReference[] references = getReferences();
    return references.length == 0 ? null : references[0];
  }

  /** The references that the providers registered for this element's language give it (see
      ReferenceProvidersRegistry), kept until the PSI or the file system changes. */
  @Override public PsiReference @NotNull [] getReferences() {
    if (this instanceof PsiFile || this instanceof PsiWhiteSpace || this instanceof PsiComment) return PsiReference.EMPTY_ARRAY;
    PsiManager manager = getManager();
    long stamp = (manager == null ? 0 : manager.getModificationTracker().getModificationCount()) * 1_000_003L
                 + com.intellij.openapi.vfs.VirtualFileManager.getInstance().getModificationCount();
    CachedReferences cached = myReferences;
    if (cached != null && cached.stamp == stamp) return cached.references;
    PsiReference[] references = com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
    myReferences = new CachedReferences(stamp, references);
    return references;
  }

  private volatile CachedReferences myReferences;

  private static final class CachedReferences {
    final long stamp;
    final PsiReference[] references;

    CachedReferences(long stamp, PsiReference[] references) {
      this.stamp = stamp;
      this.references = references;
    }
  }

  // editing

  @Override public PsiElement copy() { return deepCopy(); }

  /** A copy of this subtree that is attached nowhere; it keeps the file it came from for its project. */
  public @NotNull TreeElement deepCopy() {
    TreeElement copy;
    try {
      copy = (TreeElement)clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
    copy.myParent = null;
    copy.myIndex = 0;
    copy.myInvalidated = false;
    copy.myCopyColumn = -1;
    copy.myOrigin = getContainingFile();
    copy.myUserData = null;
    copy.myReferences = null;
    copy.myCopyableData = myCopyableData == null ? null : new HashMap<>(myCopyableData);
    copy.copied(this);
    return copy;
  }

  /** Lets a copy drop the caches it shares with [original]. */
  protected void copied(@NotNull TreeElement original) { }

  /** Called when the text of this subtree changed. */
  protected void subtreeChanged() { }

  static @NotNull TreeElement copyOf(@NotNull PsiElement element) {
    if (!(element instanceof TreeElement)) throw new UnsupportedOperationException("Cannot insert " + element.getClass().getName() + " into a tree");
    TreeElement source = (TreeElement)element;
    TreeElement copy = source.deepCopy();
    if (source instanceof CompositePsiElement && !(source instanceof PsiFile)) copy.myCopyColumn = source.getColumn();
    return copy;
  }

  /** The column at which this element starts in the text of its tree. */
  public int getColumn() {
    String text = getRoot().getText();
    int start = getStartOffset();
    return start - (text.lastIndexOf('\n', start - 1) + 1);
  }

  /** The column a copy stood at before it was made (-1 when unknown). */
  public int getCopyColumn() { return myCopyColumn; }
  public void setCopyColumn(int column) { myCopyColumn = column; }

  private CompositePsiElement parentOrFail() {
    if (myParent == null) throw new UnsupportedOperationException("Element has no parent: " + this);
    return myParent;
  }

  @Override public PsiElement add(@NotNull PsiElement element) { throw new UnsupportedOperationException("Cannot add to a leaf: " + this); }
  @Override public PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) { throw new UnsupportedOperationException("Cannot add to a leaf: " + this); }
  @Override public PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) { throw new UnsupportedOperationException("Cannot add to a leaf: " + this); }
  @Override public PsiElement addRange(PsiElement first, PsiElement last) { throw new UnsupportedOperationException("Cannot add to a leaf: " + this); }
  @Override public PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, PsiElement anchor) { throw new UnsupportedOperationException("Cannot add to a leaf: " + this); }
  @Override public void deleteChildRange(PsiElement first, PsiElement last) { throw new UnsupportedOperationException("A leaf has no children: " + this); }

  @Override public void delete() { parentOrFail().removeChildren(myIndex, myIndex); }

  @Override public PsiElement replace(@NotNull PsiElement newElement) { return parentOrFail().replaceChild(this, copyOf(newElement)); }

  /** Replaces this element by the elements that [newText] parses to; here only leaves can do that. */
  public @NotNull PsiElement replaceText(@NotNull String newText) {
    throw new UnsupportedOperationException("Cannot change the text of " + this);
  }

  @Override public String toString() { return getClass().getSimpleName() + "(" + myType + ")"; }
}
