/* Stand-in for the IDE host: one usage found by a search: an element (or a reference's element) and the range
   of the usage in it. */
package com.intellij.usageView;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UsageInfo {
  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];

  /**
   * This stub keeps the element itself, so once it is invalidated getElement gives null; the IDE's
   * UsageInfo keeps a smart pointer, which can still give the element after a reparse.
   */
  private final PsiElement myElement;
  private final PsiReference myReference;
  private final TextRange myRangeInElement;
  public final boolean isNonCodeUsage;

  public UsageInfo(@NotNull PsiElement element, int startOffset, int endOffset, boolean isNonCodeUsage) {
    myElement = element;
    myReference = null;
    myRangeInElement = new TextRange(startOffset, endOffset);
    this.isNonCodeUsage = isNonCodeUsage;
  }

  public UsageInfo(@NotNull PsiElement element, int startOffset, int endOffset) { this(element, startOffset, endOffset, false); }

  public UsageInfo(@NotNull PsiElement element, boolean isNonCodeUsage) {
    this(element, 0, element.getTextLength(), isNonCodeUsage);
  }

  public UsageInfo(@NotNull PsiElement element) { this(element, false); }

  public UsageInfo(@NotNull PsiReference reference) {
    myElement = reference.getElement();
    myReference = reference;
    myRangeInElement = reference.getRangeInElement();
    isNonCodeUsage = false;
  }

  public UsageInfo(@NotNull PsiReference reference, boolean isNonCodeUsage) {
    myElement = reference.getElement();
    myReference = reference;
    myRangeInElement = reference.getRangeInElement();
    this.isNonCodeUsage = isNonCodeUsage;
  }

  public @Nullable PsiElement getElement() { return myElement != null && myElement.isValid() ? myElement : null; }

  public @Nullable PsiReference getReference() { return myReference; }

  public @Nullable TextRange getRangeInElement() { return myRangeInElement; }

  public @Nullable PsiFile getFile() { return myElement == null ? null : myElement.getContainingFile(); }

  public @Nullable VirtualFile getVirtualFile() {
    PsiFile file = getFile();
    return file == null ? null : file.getVirtualFile();
  }

  public @Nullable TextRange getNavigationRange() {
    PsiElement element = getElement();
    if (element == null || myRangeInElement == null) return null;
    return myRangeInElement.shiftRight(element.getTextRange().getStartOffset());
  }

  public boolean isValid() { return getElement() != null; }

  @Override
  public String toString() {
    PsiFile file = getFile();
    TextRange range = getNavigationRange();
    return (file == null ? "?" : file.getName()) + (range == null ? "" : ":" + range.getStartOffset()) +
           (myElement == null ? "" : " " + myElement.getText());
  }
}
