/* Stand-in for the IDE host: the file type of Go template files. */
package com.goide.template.file;

import com.goide.template.GoTemplateLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class GoTemplateFileType extends LanguageFileType {
  public static final GoTemplateFileType INSTANCE = new GoTemplateFileType();

  private GoTemplateFileType() { super(GoTemplateLanguage.INSTANCE); }

  @Override public @NotNull String getName() { return "Go Template"; }

  @Override public @NotNull String getDescription() { return "Go template"; }

  @Override public @NotNull String getDefaultExtension() { return "gotmpl"; }

  /**
   * This returns no icon, unlike the host IDE's Go template file type, which gives its files an
   * icon.
   */
  @Override public @Nullable Icon getIcon() { return null; }
}
