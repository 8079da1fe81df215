/* Stand-in for the IDE host: the code formatter. The formatting engine is not rebuilt here: reformatting leaves
   the text as it is (a whole file's tree is built again from it, so that its structure follows the text), and
   actions run with the formatter disabled run as they are. */
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;
import org.jetbrains.annotations.NotNull;

public class CodeStyleManager {
  private final Project myProject;

  protected CodeStyleManager(@NotNull Project project) { myProject = project; }

  public static @NotNull CodeStyleManager getInstance(@NotNull Project project) { return new CodeStyleManager(project); }

  public @NotNull Project getProject() { return myProject; }
  public @NotNull PsiElement reformat(@NotNull PsiElement element) {
    if (element instanceof PsiFileImpl) {
      ((PsiFileImpl)element).markDirty();
      ((PsiFileImpl)element).ensureParsed();
    }
    return element;
  }
  public @NotNull PsiElement reformat(@NotNull PsiElement element, boolean canChangeWhiteSpacesOnly) { return element; }
  public void performActionWithFormatterDisabled(@NotNull Runnable r) { r.run(); }
  public <T> T performActionWithFormatterDisabled(@NotNull Computable<T> r) { return r.compute(); }
}
