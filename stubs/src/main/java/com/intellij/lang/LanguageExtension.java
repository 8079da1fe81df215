/* Stand-in for the IDE host: the extensions registered in plugin.xml for an extension point per language (the
   registration's "language" attribute): those of a language, of the languages it is a dialect of, and those
   registered for any language. Each registration is made once. */
package com.intellij.lang;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionNotApplicableException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.host.HostApplication;
import standin.host.Registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LanguageExtension<T> {
  private static final Logger LOG = Logger.getInstance(LanguageExtension.class);

  private final String myEpName;
  private volatile List<Entry<T>> myEntries;

  public LanguageExtension(@NotNull String epName) { myEpName = epName; }

  public @NotNull String getName() { return myEpName; }

  /** The first extension for [language] (or its base languages, or any language). */
  public @Nullable T forLanguage(@NotNull Language language) {
    List<T> all = allForLanguage(language);
    return all.isEmpty() ? null : all.get(0);
  }

  /** The extensions for [language], then for the languages it is a dialect of, then for any language. */
  public @NotNull List<T> allForLanguage(@NotNull Language language) {
    List<T> result = new ArrayList<>();
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (Entry<T> entry : entries()) if (l.getID().equals(entry.language) && !result.contains(entry.instance)) result.add(entry.instance);
    }
    for (Entry<T> entry : entries()) if (isAny(entry.language) && !result.contains(entry.instance)) result.add(entry.instance);
    return result;
  }

  /** Every extension, with the language it is registered for ("" for any). */
  public @NotNull List<Entry<T>> getEntries() { return entries(); }

  private static boolean isAny(@Nullable String language) { return language == null || language.isEmpty() || language.equalsIgnoreCase("any"); }

  private List<Entry<T>> entries() {
    List<Entry<T>> entries = myEntries;
    if (entries != null) return entries;
    synchronized (this) {
      if (myEntries != null) return myEntries;
      entries = new ArrayList<>();
      Application application = ApplicationManager.getApplication();
      if (application instanceof HostApplication) {
        HostApplication host = (HostApplication)application;
        for (Registration registration : host.getPlugin().getRegistrations()) {
          if (!registration.getKind().equals(myEpName) || registration.getClassName().isEmpty()) continue;
          try {
            @SuppressWarnings("unchecked")
            T instance = (T)host.instantiate(Class.forName(registration.getClassName(), true, LanguageExtension.class.getClassLoader()));
            String language = registration.getAttributes().get("language");
            entries.add(new Entry<>(language == null ? "" : language, instance));
          }
          catch (ExtensionNotApplicableException ignored) {
          }
          catch (ClassNotFoundException | RuntimeException | LinkageError e) {
            LOG.warn("Cannot create " + registration.getClassName() + " for " + myEpName + ": " + e);
          }
        }
      }
      myEntries = entries = Collections.unmodifiableList(entries);
      return entries;
    }
  }

  public static final class Entry<T> {
    public final @NotNull String language;
    public final @NotNull T instance;

    Entry(@NotNull String language, @NotNull T instance) {
      this.language = language;
      this.instance = instance;
    }
  }
}
