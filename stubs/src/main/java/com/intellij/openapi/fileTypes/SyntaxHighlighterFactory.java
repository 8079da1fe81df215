/* Stand-in for the IDE host: makes the syntax highlighter of a language (factories registered in plugin.xml
   under com.intellij.lang.syntaxHighlighterFactory per language); a language without one gets the plain
   highlighter. */
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SyntaxHighlighterFactory {
  public static final LanguageExtension<SyntaxHighlighterFactory> LANGUAGE_FACTORY = new LanguageExtension<>("com.intellij.lang.syntaxHighlighterFactory");

  public static @NotNull SyntaxHighlighter getSyntaxHighlighter(@NotNull Language language, @Nullable Project project, @Nullable VirtualFile file) {
    SyntaxHighlighterFactory factory = LANGUAGE_FACTORY.forLanguage(language);
    SyntaxHighlighter highlighter = factory == null ? null : factory.getSyntaxHighlighter(project, file);
    return highlighter != null ? highlighter : new PlainSyntaxHighlighter();
  }

  public static @Nullable SyntaxHighlighter getSyntaxHighlighter(@NotNull FileType fileType, @Nullable Project project, @Nullable VirtualFile file) {
    if (fileType instanceof LanguageFileType) return getSyntaxHighlighter(((LanguageFileType)fileType).getLanguage(), project, file);
    // A file type without a language always gets the plain highlighter here; the IDE first asks
    // the highlighter providers registered for that file type and may return null.
    return new PlainSyntaxHighlighter();
  }

  public abstract @NotNull SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile);
}
