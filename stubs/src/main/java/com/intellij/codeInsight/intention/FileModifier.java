// Stand-in for the IDE host: an action that may change files (and whether it runs in a write action).
package com.intellij.codeInsight.intention;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface FileModifier {
  default boolean startInWriteAction() { return true; }

  default @Nullable FileModifier getFileModifierForPreview(@NotNull PsiFile target) { return this; }

  /** Marks a field that is safe to keep in the copy used for a preview. */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  @interface SafeFieldForPreview { }
}
