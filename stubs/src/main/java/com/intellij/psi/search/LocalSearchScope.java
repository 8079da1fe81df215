/* Stand-in for the IDE host: a search in given PSI elements (and so in their files). */
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.*;

/**
 * Limits a search to the given PSI elements: a file belongs to the scope when it contains one of
 * them, and an element belongs when one of them is the element itself or its ancestor.
 * Intersecting two such scopes keeps the elements that lie inside the other scope, plus the other
 * scope's elements nested inside them.
 */
public class LocalSearchScope extends SearchScope {
  public static final LocalSearchScope EMPTY = new LocalSearchScope(PsiElement.EMPTY_ARRAY);

  private final PsiElement[] myScope;

  public LocalSearchScope(@NotNull PsiElement scope) { this(new PsiElement[]{scope}); }
  public LocalSearchScope(PsiElement @NotNull [] scope) { myScope = scope; }

  public PsiElement @NotNull [] getScope() { return myScope; }

  public VirtualFile @NotNull [] getVirtualFiles() {
    Set<VirtualFile> files = new LinkedHashSet<>();
    for (PsiElement element : myScope) {
      PsiFile file = element.getContainingFile();
      VirtualFile virtualFile = file == null ? null : file.getViewProvider().getVirtualFile();
      if (virtualFile != null) files.add(virtualFile);
    }
    return files.toArray(VirtualFile.EMPTY_ARRAY);
  }

  @Override public boolean contains(@NotNull VirtualFile file) {
    for (VirtualFile virtualFile : getVirtualFiles()) if (virtualFile.equals(file)) return true;
    return false;
  }

  @Override public @NotNull SearchScope intersectWith(@NotNull SearchScope scope) {
    if (scope == this) return this;
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement element : myScope) {
      if (scope instanceof LocalSearchScope) {
        LocalSearchScope other = (LocalSearchScope)scope;
        if (other.isInScope(element)) result.add(element);
        else for (PsiElement e : other.getScope()) if (PsiTreeUtil.isAncestor(element, e, true)) result.add(e);
      }
      else {
        PsiFile file = element.getContainingFile();
        VirtualFile virtualFile = file == null ? null : file.getViewProvider().getVirtualFile();
        if (virtualFile != null && scope.contains(virtualFile)) result.add(element);
      }
    }
    return new LocalSearchScope(result.toArray(PsiElement.EMPTY_ARRAY));
  }

  @Override public @NotNull SearchScope union(@NotNull SearchScope scope) {
    if (!(scope instanceof LocalSearchScope)) return super.union(scope);
    List<PsiElement> result = new ArrayList<>(Arrays.asList(myScope));
    result.addAll(Arrays.asList(((LocalSearchScope)scope).getScope()));
    return new LocalSearchScope(result.toArray(PsiElement.EMPTY_ARRAY));
  }

  public boolean isInScope(@NotNull PsiElement element) {
    for (PsiElement scope : myScope) if (PsiTreeUtil.isAncestor(scope, element, false)) return true;
    return false;
  }
}
