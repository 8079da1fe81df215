/* Stand-in for the IDE host: a search in given PSI elements (and so in their files). */
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.Set;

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

  public boolean isInScope(@NotNull PsiElement element) {
    for (PsiElement scope : myScope) if (PsiTreeUtil.isAncestor(scope, element, false)) return true;
    return false;
  }
}
