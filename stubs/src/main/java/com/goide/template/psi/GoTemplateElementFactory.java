/* Stand-in for the IDE host: makes Go template PSI from text (a Go template file from the PSI file factory). */
package com.goide.template.psi;

import com.goide.template.file.GoTemplateFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.annotations.NotNull;

public final class GoTemplateElementFactory {
  private GoTemplateElementFactory() { }

  public static @NotNull PsiFile createFileFromText(@NotNull Project project, @NotNull String text) {
    return PsiFileFactory.getInstance(project).createFileFromText("dummy." + GoTemplateFileType.INSTANCE.getDefaultExtension(),
                                                                  GoTemplateFileType.INSTANCE, text);
  }
}
