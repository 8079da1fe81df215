/* Stand-in for the IDE host: makes the PSI file of a language. */
package com.intellij.lang;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface ParserDefinition {
  @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider);
}
