/* Stand-in for the IDE host: one part of a path (see FileReferenceSet): it resolves to the file or folder of
   that name in what the part before it resolves to. */
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FileReference implements PsiPolyVariantReference {
  private final FileReferenceSet myFileReferenceSet;
  private final TextRange myRange;
  private final int myIndex;
  private final String myText;

  public FileReference(@NotNull FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    myFileReferenceSet = fileReferenceSet;
    myRange = range;
    myIndex = index;
    myText = text;
  }

  public int getIndex() { return myIndex; }
  public @NotNull String getText() { return myText; }
  public boolean isLast() { return myIndex == myFileReferenceSet.getAllReferences().length - 1; }

  @Override public @NotNull PsiElement getElement() { return myFileReferenceSet.getElement(); }
  @Override public @NotNull TextRange getRangeInElement() { return myRange; }

  /**
   * Results are recomputed on every call here, while IntelliJ's FileReference caches them through
   * ResolveCache.
   */
  @Override public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    List<ResolveResult> results = new ArrayList<>();
    for (PsiFileSystemItem context : myFileReferenceSet.getContexts(myIndex)) {
      PsiFileSystemItem target = resolveIn(context);
      if (target != null) results.add(new PsiElementResolveResult(target));
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Override public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }

  private @Nullable PsiFileSystemItem resolveIn(@NotNull PsiFileSystemItem context) {
    VirtualFile dir = context.getVirtualFile();
    if (dir == null || !dir.isDirectory()) return null;
    VirtualFile target;
    if (myText.equals(".")) target = dir;
    else if (myText.equals("..")) target = dir.getParent();
    else {
      target = dir.findChild(myText);
      if (target == null && !myFileReferenceSet.isCaseSensitive()) {
        VirtualFile[] children = dir.getChildren();
        if (children != null) for (VirtualFile child : children) if (child.getName().equalsIgnoreCase(myText)) target = child;
      }
    }
    if (target == null || !target.isValid()) return null;
    PsiManager manager = context.getManager();
    return target.isDirectory() ? manager.findDirectory(target) : manager.findFile(target);
  }

  @Override public boolean isReferenceTo(@NotNull PsiElement element) {
    if (!(element instanceof PsiFileSystemItem)) return false;
    PsiManager manager = element.getManager();
    for (ResolveResult result : multiResolve(false)) {
      if (manager.areElementsEquivalent(result.getElement(), element)) return true;
    }
    return false;
  }

  /** The files and folders that this part could name. */
  @Override public Object @NotNull [] getVariants() {
    Condition<PsiFileSystemItem> filter = myFileReferenceSet.getReferenceCompletionFilter();
    List<Object> variants = new ArrayList<>();
    for (PsiFileSystemItem context : myFileReferenceSet.getContexts(myIndex)) {
      VirtualFile dir = context.getVirtualFile();
      if (dir == null || !dir.isDirectory()) continue;
      VirtualFile[] children = dir.getChildren();
      if (children == null) continue;
      PsiManager manager = context.getManager();
      for (VirtualFile child : children) {
        PsiFileSystemItem item = child.isDirectory() ? manager.findDirectory(child) : manager.findFile(child);
        if (item != null && (filter == null || filter.value(item))) variants.add(item);
      }
    }
    return variants.toArray();
  }

  @Override public String toString() { return "FileReference(" + myText + ", " + myRange + ")"; }
}
