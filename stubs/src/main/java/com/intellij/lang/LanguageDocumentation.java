/* Stand-in for the IDE host: the documentation providers registered in plugin.xml per language
   (com.intellij.lang.documentationProvider) and for all languages (com.intellij.documentationProvider), and
   the documentation shown for an offset of a file: the element a provider chooses there, else the target of
   the reference there, else the element there and its parents, documented by the first provider that answers. */
package com.intellij.lang;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class LanguageDocumentation extends LanguageExtension<DocumentationProvider> {
  public static final LanguageDocumentation INSTANCE = new LanguageDocumentation();
  private static final LanguageExtension<DocumentationProvider> GENERAL = new LanguageExtension<>("com.intellij.documentationProvider");

  private LanguageDocumentation() { super("com.intellij.lang.documentationProvider"); }

  /** The providers for [language], then the ones for all languages. */
  public static @NotNull List<DocumentationProvider> providers(@NotNull Language language) {
    List<DocumentationProvider> providers = new ArrayList<>(INSTANCE.allForLanguage(language));
    for (LanguageExtension.Entry<DocumentationProvider> entry : GENERAL.getEntries()) {
      if (!providers.contains(entry.instance)) providers.add(entry.instance);
    }
    return providers;
  }

  /** The documentation at [offset] of [file] (null when no provider has any); [editor] lets providers choose
      their own element, as in the host. */
  public static @Nullable String documentationAt(@NotNull PsiFile file, int offset, @Nullable Editor editor) {
    PsiElement context = file.getViewProvider().findElementAt(offset);
    if (context == null && offset > 0) context = file.getViewProvider().findElementAt(offset - 1);
    if (context == null) return null;
    List<DocumentationProvider> providers = providers(context.getLanguage());
    if (editor != null) {
      for (DocumentationProvider provider : providers) {
        PsiElement custom = provider.getCustomDocumentationElement(editor, file, context, offset);
        if (custom != null) {
          String doc = generate(providers, custom, context);
          if (doc != null) return doc;
        }
      }
    }
    PsiReference reference = file.getViewProvider().findReferenceAt(offset);
    PsiElement target = reference == null ? null : reference.resolve();
    if (target != null) {
      String doc = generate(providers, target, context);
      if (doc != null) return doc;
    }
    for (PsiElement element = context; element != null && !(element instanceof PsiFile); element = element.getParent()) {
      String doc = generate(providers, element, context);
      if (doc != null) return doc;
    }
    return null;
  }

  private static @Nullable String generate(@NotNull List<DocumentationProvider> providers, @NotNull PsiElement element, @NotNull PsiElement original) {
    for (DocumentationProvider provider : providers) {
      String doc = provider.generateDoc(element, original);
      if (doc != null) return doc;
    }
    return null;
  }
}
