/* Stand-in for the IDE host: the reference providers of each language, from the contributors registered in
   plugin.xml (com.intellij.psi.referenceContributor with their "language"); an element's references are those
   of every provider whose pattern accepts it, higher priorities first. */
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.*;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class ReferenceProvidersRegistry {
  private static final Logger LOG = Logger.getInstance(ReferenceProvidersRegistry.class);
  private static final ReferenceProvidersRegistry INSTANCE = new ReferenceProvidersRegistry();
  private static final LanguageExtension<PsiReferenceContributor> CONTRIBUTORS = new LanguageExtension<>("com.intellij.psi.referenceContributor");

  private final Map<Language, Registrar> myRegistrars = new ConcurrentHashMap<>();

  public static @NotNull ReferenceProvidersRegistry getInstance() { return INSTANCE; }

  /** The providers registered for [language] (and its base languages, and any language). */
  public @NotNull PsiReferenceRegistrar getRegistrar(@NotNull Language language) { return registrar(language); }

  private Registrar registrar(@NotNull Language language) {
    return myRegistrars.computeIfAbsent(language, l -> {
      Registrar registrar = new Registrar();
      for (PsiReferenceContributor contributor : CONTRIBUTORS.allForLanguage(l)) {
        try {
          contributor.registerReferenceProviders(registrar);
        }
        catch (RuntimeException e) {
          LOG.warn("Reference contributor " + contributor.getClass().getName() + " failed", e);
        }
      }
      return registrar;
    });
  }

  public static PsiReference @NotNull [] getReferencesFromProviders(@NotNull PsiElement context) {
    Registrar registrar = INSTANCE.registrar(context.getLanguage());
    if (registrar.myProviders.isEmpty()) return PsiReference.EMPTY_ARRAY;
    List<PsiReference> result = new ArrayList<>();
    for (ProviderInfo info : registrar.sorted()) {
      ProcessingContext processingContext = new ProcessingContext();
      try {
        if (!info.pattern.accepts(context, processingContext)) continue;
        for (PsiReference reference : info.provider.getReferencesByElement(context, processingContext)) {
          if (reference != null) result.add(reference);
        }
      }
      catch (ProcessCanceledException e) {
        throw e;
      }
      catch (RuntimeException e) {
        LOG.warn("Reference provider " + info.provider.getClass().getName() + " failed on " + context, e);
      }
    }
    return result.isEmpty() ? PsiReference.EMPTY_ARRAY : result.toArray(PsiReference.EMPTY_ARRAY);
  }

  private static final class ProviderInfo {
    final ElementPattern<? extends PsiElement> pattern;
    final PsiReferenceProvider provider;
    final double priority;
    final int order;

    ProviderInfo(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider, double priority, int order) {
      this.pattern = pattern;
      this.provider = provider;
      this.priority = priority;
      this.order = order;
    }
  }

  private static final class Registrar extends PsiReferenceRegistrar {
    final List<ProviderInfo> myProviders = Collections.synchronizedList(new ArrayList<>());
    private volatile List<ProviderInfo> mySorted;

    @Override public void registerReferenceProvider(@NotNull ElementPattern<? extends PsiElement> pattern, @NotNull PsiReferenceProvider provider, double priority) {
      myProviders.add(new ProviderInfo(pattern, provider, priority, myProviders.size()));
      mySorted = null;
    }

    List<ProviderInfo> sorted() {
      List<ProviderInfo> sorted = mySorted;
      if (sorted == null) {
        synchronized (myProviders) {
          sorted = new ArrayList<>(myProviders);
        }
        sorted.sort(Comparator.comparingDouble((ProviderInfo i) -> -i.priority).thenComparingInt(i -> i.order));
        mySorted = sorted;
      }
      return sorted;
    }
  }
}
