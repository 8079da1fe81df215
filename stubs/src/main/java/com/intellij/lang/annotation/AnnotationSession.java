/* Stand-in for the IDE host: one run of the annotators over a file. */
package com.intellij.lang.annotation;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class AnnotationSession extends UserDataHolderBase {
  private final PsiFile myFile;

  public AnnotationSession(@NotNull PsiFile file) { myFile = file; }

  public @NotNull PsiFile getFile() { return myFile; }
}
