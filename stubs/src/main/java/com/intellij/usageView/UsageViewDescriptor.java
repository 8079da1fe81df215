/* Stand-in for the IDE host: what the usage view of a refactoring shows as its header. */
package com.intellij.usageView;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface UsageViewDescriptor {
  PsiElement[] getElements();

  String getProcessedElementsHeader();

  String getCodeReferencesText(int usagesCount, int filesCount);

  default @Nullable String getCommentReferencesText(int usagesCount, int filesCount) { return null; }
}
