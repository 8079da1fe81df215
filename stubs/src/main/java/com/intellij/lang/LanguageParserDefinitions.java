/* Stand-in for the IDE host: the parser definition of each language: YAML and JSON here, plus those that
   plugin.xml registers (lang.parserDefinition), and the plain Go template tree. */
package com.intellij.lang;

import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.impl.JsonFileImpl;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.psi.impl.YAMLFileImpl;
import standin.host.HostApplication;
import standin.host.Registration;

public class LanguageParserDefinitions {
  private static final Logger LOG = Logger.getInstance(LanguageParserDefinitions.class);
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

  private static final ParserDefinition YAML = YAMLFileImpl::new;
  private static final ParserDefinition JSON = JsonFileImpl::new;
  private static final ParserDefinition GO_TEMPLATE = com.goide.template.psi.impl.GoTemplateFileImpl::new;

  /**
   * Unlike IntelliJ, which searches the registered extensions for the language and its base
   * languages, this stub hard-wires YAML, JSON and Go templates and falls back through base
   * languages only to JSON.
   */
  public @Nullable ParserDefinition forLanguage(@NotNull Language language) {
    if (language == YAMLLanguage.INSTANCE) return YAML;
    if (language == JsonLanguage.INSTANCE) return JSON;
    if (language == com.goide.template.GoTemplateLanguage.INSTANCE) return GO_TEMPLATE;
    Application application = ApplicationManager.getApplication();
    if (application instanceof HostApplication) {
      HostApplication host = (HostApplication)application;
      for (Registration registration : host.getPlugin().getRegistrations()) {
        if (!registration.getKind().equals("com.intellij.lang.parserDefinition")) continue;
        if (!language.getID().equals(registration.getAttributes().get("language"))) continue;
        try {
          return (ParserDefinition)host.instantiate(Class.forName(registration.getClassName(), true, getClass().getClassLoader()));
        }
        catch (ClassNotFoundException | RuntimeException e) {
          LOG.warn("Cannot create parser definition " + registration.getClassName() + ": " + e);
        }
      }
    }
    for (Language base = language.getBaseLanguage(); base != null; base = base.getBaseLanguage()) {
      if (base == JsonLanguage.INSTANCE) return JSON;
    }
    return null;
  }

  public @NotNull java.util.List<ParserDefinition> allForLanguage(@NotNull Language language) {
    ParserDefinition definition = forLanguage(language);
    return definition == null ? java.util.List.of() : java.util.List.of(definition);
  }
}
