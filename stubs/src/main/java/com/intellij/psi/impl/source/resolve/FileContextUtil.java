/* Stand-in for the IDE host: the element a file was injected into (none for files that were not injected). */
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileContextUtil {
  public static final Key<SmartPsiElementPointer<?>> INJECTED_IN_ELEMENT = Key.create("injectedIn");

  private FileContextUtil() { }

  public static @Nullable PsiElement getFileContext(@NotNull PsiFile file) {
    SmartPsiElementPointer<?> pointer = file.getUserData(INJECTED_IN_ELEMENT);
    return pointer == null ? null : pointer.getElement();
  }
}
