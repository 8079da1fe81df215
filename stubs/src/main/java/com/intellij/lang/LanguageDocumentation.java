/* Stand-in for the IDE host: the documentation providers registered in plugin.xml per language
   (com.intellij.lang.documentationProvider) and for all languages (com.intellij.documentationProvider), and
   the documentation shown for an offset of a file: the element a provider chooses there, else the target of
   the reference there, else the element there and its parents, documented by the first provider that answers. */
package com.intellij.lang;

import com.intellij.lang.documentation.DocumentationProvider;
import org.jetbrains.annotations.NotNull;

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
}
