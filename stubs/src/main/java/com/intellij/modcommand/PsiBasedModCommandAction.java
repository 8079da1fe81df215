/* Stand-in for the IDE host: a ModCommand action on an element of a class: the context's element, else the first
   one of that class from the caret up that the action applies to. */
package com.intellij.modcommand;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiBasedModCommandAction<E extends PsiElement> implements ModCommandAction {
  private final Class<E> myClass;
  private final E myElement;

  protected PsiBasedModCommandAction(@NotNull Class<E> elementClass) {
    myClass = elementClass;
    myElement = null;
  }

  protected PsiBasedModCommandAction(@NotNull E element) {
    @SuppressWarnings("unchecked") Class<E> elementClass = (Class<E>)element.getClass();
    myClass = elementClass;
    myElement = element;
  }

  protected abstract @NotNull ModCommand perform(@NotNull ActionContext context, @NotNull E element);

  protected boolean isElementApplicable(@NotNull E element, @NotNull ActionContext context) { return true; }

  protected @Nullable Presentation getPresentation(@NotNull ActionContext context, @NotNull E element) {
    return Presentation.of(getFamilyName());
  }

  @Override
  public final @Nullable Presentation getPresentation(@NotNull ActionContext context) {
    E element = getElement(context);
    return element == null ? null : getPresentation(context, element);
  }

  @Override
  public final @NotNull ModCommand perform(@NotNull ActionContext context) {
    E element = getElement(context);
    return element == null ? ModCommand.nop() : perform(context, element);
  }

  private @Nullable E getElement(@NotNull ActionContext context) {
    // A fixed element is held directly and returned whenever it is valid, without
    // isElementApplicable; IntelliJ's class keeps it through a smart pointer and checks
    // applicability.
    if (myElement != null) return myElement.isValid() ? myElement : null;
    PsiElement start = context.element() != null ? context.element() : context.findLeaf();
    for (PsiElement e = start; e != null; e = e.getParent()) {
      if (myClass.isInstance(e)) {
        E candidate = myClass.cast(e);
        if (isElementApplicable(candidate, context)) return candidate;
      }
      if (e instanceof PsiFile) break;
    }
    return null;
  }
}
