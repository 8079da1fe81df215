/* Stand-in for the IDE host: the Go template language (Helm templates are written in it). Its files get a
   plain tree (psi.impl.GoTemplateFileImpl): text and "{{ }}" actions; no template engine. */
package com.goide.template;

import com.intellij.lang.Language;

public final class GoTemplateLanguage extends Language {
  public static final GoTemplateLanguage INSTANCE = new GoTemplateLanguage();

  private GoTemplateLanguage() { super("GoTemplate"); }

  @Override
  public String getDisplayName() { return "Go Template"; }
}
