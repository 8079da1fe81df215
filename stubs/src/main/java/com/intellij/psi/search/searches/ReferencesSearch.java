/* Stand-in for the IDE host: finds the references to an element: it walks the PSI of the scope's files (by
   default the project's files; only those that hold the identifier parts of the element's name, when it has
   one) and keeps each reference of each element that is a reference to the element. */
package com.intellij.psi.search.searches;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import com.intellij.psi.impl.cache.CacheManagerImpl;
import com.intellij.psi.search.*;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReferencesSearch {
  private ReferencesSearch() { }

  /** What to search: the element, where, and whether the element's own access scope may be ignored. */
  public static class SearchParameters {
    private final PsiElement myElementToSearch;
    private final SearchScope myScope;
    private final boolean myIgnoreAccessScope;

    public SearchParameters(@NotNull PsiElement elementToSearch, @NotNull SearchScope scope, boolean ignoreAccessScope) {
      myElementToSearch = elementToSearch;
      myScope = scope;
      myIgnoreAccessScope = ignoreAccessScope;
    }

    public @NotNull PsiElement getElementToSearch() { return myElementToSearch; }
    public @NotNull SearchScope getScopeDeterminedByUser() { return myScope; }
    public @NotNull Project getProject() { return myElementToSearch.getProject(); }
  }

  /** The references to [element] in the project's files. */
  public static @NotNull com.intellij.util.Query<PsiReference> search(@NotNull PsiElement element) {
    return new com.intellij.util.Query<>(() -> collect(element));
  }

  public static @NotNull com.intellij.util.Query<PsiReference> search(@NotNull PsiElement element, @NotNull SearchScope scope) {
    return new com.intellij.util.Query<>(() -> collect(element, scope));
  }

  public static @NotNull List<PsiReference> collect(@NotNull PsiElement element) { return collect(element, null); }

  /** The references to [element] in [scope] (the project's files when null). */
  public static @NotNull List<PsiReference> collect(@NotNull PsiElement element, @Nullable SearchScope scope) {
    List<PsiReference> result = new ArrayList<>();
    process(new SearchParameters(element, scope != null ? scope : GlobalSearchScope.projectScope(element.getProject()), false),
            reference -> { result.add(reference); return true; });
    return result;
  }

  /** Hands each reference to the element of [parameters] to [consumer]; false from it stops (and is returned). */
  public static boolean process(@NotNull SearchParameters parameters, @NotNull Processor<? super PsiReference> consumer) {
    PsiElement target = parameters.getElementToSearch();
    SearchScope scope = parameters.getScopeDeterminedByUser();
    Project project = target.getProject();
    if (scope instanceof LocalSearchScope) {
      for (PsiElement element : ((LocalSearchScope)scope).getScope()) {
        if (!processTree(element, target, consumer)) return false;
      }
      return true;
    }
    GlobalSearchScope globalScope = scope instanceof GlobalSearchScope ? (GlobalSearchScope)scope
                                    : GlobalSearchScope.projectScope(project).intersectWith(scope) instanceof GlobalSearchScope
                                      ? (GlobalSearchScope)GlobalSearchScope.projectScope(project).intersectWith(scope)
                                      : GlobalSearchScope.projectScope(project);
    List<String> words = wordsOf(target);
    CacheManagerImpl cache = CacheManagerImpl.getInstanceImpl(project);
    PsiManager manager = PsiManager.getInstance(project);
    return ProjectFileWalker.processFiles(project, globalScope, file -> {
      ProgressManager.checkCanceled();
      if (!words.isEmpty() && !cache.hasAllWords(file, words, false)) return true;
      return processFile(manager, file, target, consumer);
    });
  }

  private static boolean processFile(@NotNull PsiManager manager, @NotNull VirtualFile file, @NotNull PsiElement target,
                                     @NotNull Processor<? super PsiReference> consumer) {
    FileViewProvider provider = manager.findViewProvider(file);
    if (provider == null) return true;
    for (PsiFile psiFile : provider.getAllFiles()) {
      if (psiFile instanceof PsiPlainText) continue;
      if (!processTree(psiFile, target, consumer)) return false;
    }
    return true;
  }

  private static boolean processTree(@NotNull PsiElement root, @NotNull PsiElement target, @NotNull Processor<? super PsiReference> consumer) {
    boolean[] go = {true};
    root.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override public void visitElement(@NotNull PsiElement element) {
        for (PsiReference reference : element.getReferences()) {
          if (reference.isReferenceTo(target) && !consumer.process(reference)) {
            go[0] = false;
            stopWalking();
            return;
          }
        }
        super.visitElement(element);
      }
    });
    return go[0];
  }

  private static @NotNull List<String> wordsOf(@NotNull PsiElement target) {
    if (!(target instanceof PsiNamedElement)) return Collections.emptyList();
    String name = ((PsiNamedElement)target).getName();
    if (name == null || name.isEmpty()) return Collections.emptyList();
    return Collections.singletonList(name);
  }
}
