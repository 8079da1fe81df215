/* Stand-in for the IDE host: gives the usage targets at an editor's caret or of an element (registered in
   plugin.xml). */
package com.intellij.usages;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface UsageTargetProvider {
  default UsageTarget @org.jetbrains.annotations.Nullable [] getTargets(@NotNull Editor editor, @NotNull PsiFile file) { return null; }

  default UsageTarget @org.jetbrains.annotations.Nullable [] getTargets(@NotNull PsiElement psiElement) { return null; }
}
