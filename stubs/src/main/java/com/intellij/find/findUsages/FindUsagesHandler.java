/* Stand-in for the IDE host: finds the usages of an element (and of its secondary elements); by default the
   references to it in the options' scope. */
package com.intellij.find.findUsages;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public class FindUsagesHandler {
  protected final @NotNull PsiElement myElement;

  protected FindUsagesHandler(@NotNull PsiElement psiElement) {
    myElement = psiElement;
  }

  public final @NotNull PsiElement getPsiElement() { return myElement; }

  public final @NotNull Project getProject() { return myElement.getProject(); }

  public PsiElement @NotNull [] getPrimaryElements() { return new PsiElement[]{myElement}; }

  public PsiElement @NotNull [] getSecondaryElements() { return PsiElement.EMPTY_ARRAY; }

  public @NotNull FindUsagesOptions getFindUsagesOptions() { return getFindUsagesOptions(null); }

  public @NotNull FindUsagesOptions getFindUsagesOptions(@Nullable DataContext dataContext) { return new FindUsagesOptions(getProject()); }

  public boolean processElementUsages(@NotNull PsiElement element, @NotNull Processor<? super UsageInfo> processor, @NotNull FindUsagesOptions options) {
    // Only references that resolve to the element in the options' scope are reported; they are
    // found by walking every PSI tree (ReferenceSearcher) rather than the IDE's indexed reference
    // search.
    return ReferenceSearcher.processReferences(element, options.searchScope, reference -> processor.process(new UsageInfo(reference)));
  }

  public @NotNull Collection<PsiReference> findReferencesToHighlight(@NotNull PsiElement target, @NotNull SearchScope searchScope) {
    return ReferenceSearcher.findReferences(target, searchScope);
  }

  public boolean isSearchForTextOccurrencesAvailable(@NotNull PsiElement psiElement, boolean isSingleFile) { return false; }
}
