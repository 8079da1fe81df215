/* Stand-in for the IDE host: the usual base of references: an element and a range in it. */
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private TextRange myRangeInElement;
  protected boolean mySoft;

  public PsiReferenceBase(@NotNull T element, TextRange rangeInElement, boolean soft) {
    myElement = element;
    myRangeInElement = rangeInElement;
    mySoft = soft;
  }

  public PsiReferenceBase(@NotNull T element, TextRange rangeInElement) { this(element, rangeInElement, false); }
  public PsiReferenceBase(@NotNull T element, boolean soft) { this(element, null, soft); }
  public PsiReferenceBase(@NotNull T element) { this(element, null, false); }

  @Override public @NotNull T getElement() { return myElement; }

  @Override public @NotNull TextRange getRangeInElement() {
    if (myRangeInElement == null) myRangeInElement = calculateDefaultRangeInElement();
    return myRangeInElement;
  }

  protected @NotNull TextRange calculateDefaultRangeInElement() { return ElementManipulators.getValueTextRange(myElement); }

  public @NotNull String getValue() {
    String text = myElement.getText();
    TextRange range = getRangeInElement();
    return range.getEndOffset() <= text.length() ? range.substring(text) : "";
  }

  @Override public boolean isReferenceTo(@NotNull PsiElement element) {
    return getElement().getManager().areElementsEquivalent(resolve(), element);
  }

  @Override public String toString() { return getClass().getSimpleName() + "(" + myElement + ", " + getRangeInElement() + ")"; }

  /** A reference whose target is known when it is made. */
  public static class Immediate<T extends PsiElement> extends PsiReferenceBase<T> {
    private final PsiElement myResolveTo;

    public Immediate(@NotNull T element, TextRange range, PsiElement resolveTo) {
      super(element, range);
      myResolveTo = resolveTo;
    }

    public Immediate(@NotNull T element, boolean soft, PsiElement resolveTo) {
      super(element, soft);
      myResolveTo = resolveTo;
    }

    public Immediate(@NotNull T element, PsiElement resolveTo) {
      super(element);
      myResolveTo = resolveTo;
    }

    @Override public @Nullable PsiElement resolve() { return myResolveTo; }
  }

  /** A reference that may resolve to several targets; it resolves to one when there is exactly one. */
  public abstract static class Poly<T extends PsiElement> extends PsiReferenceBase<T> implements PsiPolyVariantReference {
    public Poly(T element) { super(element); }
    public Poly(T element, boolean soft) { super(element, soft); }
    public Poly(T element, TextRange rangeInElement, boolean soft) { super(element, rangeInElement, soft); }

    @Override public @Nullable PsiElement resolve() {
      ResolveResult[] results = multiResolve(false);
      return results.length == 1 ? results[0].getElement() : null;
    }

    @Override public boolean isReferenceTo(@NotNull PsiElement element) {
      PsiManager manager = getElement().getManager();
      for (ResolveResult result : multiResolve(false)) {
        if (result.isValidResult() && manager.areElementsEquivalent(result.getElement(), element)) return true;
      }
      return false;
    }
  }
}
