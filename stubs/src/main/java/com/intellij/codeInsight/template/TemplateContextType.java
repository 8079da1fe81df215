/* Stand-in for the IDE host: a place in files where live templates of a context apply. */
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class TemplateContextType {
  private final String myContextId;
  private final String myPresentableName;

  protected TemplateContextType(@NotNull String id, @NotNull String presentableName) {
    myContextId = id;
    myPresentableName = presentableName;
  }

  public boolean isInContext(@NotNull PsiFile file, int offset) { return false; }
}
