// Stand-in for the IDE host: registers completion providers by completion type and pattern; the
// completion run hands the parameters to each provider whose pattern accepts the caret position.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only registration and the matching run of providers; unlike the IntelliJ class, it offers
 * no beforeCompletion or duringCompletion hook.
 */
public abstract class CompletionContributor {
  private final List<Registration> myRegistrations = new ArrayList<>();

  private static final class Registration {
    final CompletionType type;
    final ElementPattern<? extends PsiElement> place;
    final CompletionProvider<CompletionParameters> provider;

    Registration(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
      this.type = type;
      this.place = place;
      this.provider = provider;
    }
  }

  public final void extend(@Nullable CompletionType type,
                           @NotNull ElementPattern<? extends PsiElement> place,
                           @NotNull CompletionProvider<CompletionParameters> provider) {
    myRegistrations.add(new Registration(type, place, provider));
  }

  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    for (Registration registration : myRegistrations) {
      if (result.isStopped()) return;
      if (registration.type != null && registration.type != parameters.getCompletionType()) continue;
      ProcessingContext context = new ProcessingContext();
      if (registration.place.accepts(parameters.getPosition(), context)) {
        registration.provider.addCompletionVariants(parameters, context, result);
      }
    }
  }
}
