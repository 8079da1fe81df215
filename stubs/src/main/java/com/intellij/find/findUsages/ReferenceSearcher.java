/* Stand-in for the IDE host's reference search: walks every element of the files in a scope (or the elements of
   a local scope) and keeps the references that resolve to the target. */
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.ProjectFileWalker;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class ReferenceSearcher {
  private ReferenceSearcher() { }

  public static @NotNull List<PsiReference> findReferences(@NotNull PsiElement target, @NotNull SearchScope scope) {
    List<PsiReference> result = new ArrayList<>();
    processReferences(target, scope, reference -> { result.add(reference); return true; });
    return result;
  }

  /** Hands each reference to [target] in [scope] to [processor]; false from it stops the search (and is returned). */
  public static boolean processReferences(@NotNull PsiElement target, @NotNull SearchScope scope, @NotNull Processor<? super PsiReference> processor) {
    if (scope instanceof LocalSearchScope local) {
      for (PsiElement element : local.getScope()) {
        if (!walk(element, target, processor)) return false;
      }
      return true;
    }
    if (!(scope instanceof GlobalSearchScope global)) return true;
    Project project = target.getProject();
    PsiManager manager = PsiManager.getInstance(project);
    for (VirtualFile file : ProjectFileWalker.listFiles(project, global)) {
      PsiFile psiFile = manager.findFile(file);
      if (psiFile != null && !walk(psiFile, target, processor)) return false;
    }
    return true;
  }

  private static boolean walk(PsiElement element, PsiElement target, Processor<? super PsiReference> processor) {
    for (PsiReference reference : element.getReferences()) {
      if (reference.isReferenceTo(target) && !processor.process(reference)) return false;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!walk(child, target, processor)) return false;
    }
    return true;
  }
}
