/* Stand-in for the IDE host: the view of a template file: the template language and its data language. */
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import org.jetbrains.annotations.NotNull;

public interface TemplateLanguageFileViewProvider extends FileViewProvider {
  @NotNull Language getTemplateDataLanguage();
}
