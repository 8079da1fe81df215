/* Stand-in for the IDE host: a gutter marker: the element and range it stands on, its icon, tooltip, alignment
   and the handler of a click. */
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.event.MouseEvent;
import java.util.function.Supplier;

public class LineMarkerInfo<T extends PsiElement> {
  private final T myElement;
  public final int startOffset;
  public final int endOffset;
  private final Icon myIcon;
  private final Function<? super T, String> myTooltipProvider;
  private final GutterIconNavigationHandler<T> myNavigationHandler;
  private final GutterIconRenderer.Alignment myIconAlignment;
  private final Supplier<String> myAccessibleNameProvider;

  public LineMarkerInfo(@NotNull T element, @NotNull TextRange range, @Nullable Icon icon,
                        @Nullable Function<? super T, String> tooltipProvider,
                        @Nullable GutterIconNavigationHandler<T> navHandler,
                        @NotNull GutterIconRenderer.Alignment alignment,
                        @NotNull Supplier<String> accessibleNameProvider) {
    myElement = element;
    startOffset = range.getStartOffset();
    endOffset = range.getEndOffset();
    myIcon = icon;
    myTooltipProvider = tooltipProvider;
    myNavigationHandler = navHandler;
    myIconAlignment = alignment;
    myAccessibleNameProvider = accessibleNameProvider;
  }

  public LineMarkerInfo(@NotNull T element, @NotNull TextRange range, @Nullable Icon icon,
                        @Nullable Function<? super T, String> tooltipProvider,
                        @Nullable GutterIconNavigationHandler<T> navHandler,
                        @NotNull GutterIconRenderer.Alignment alignment) {
    this(element, range, icon, tooltipProvider, navHandler, alignment, () -> "");
  }

  /**
   * Holds the element itself rather than a smart pointer as the IDE does, so it does not follow
   * the element across reparses and gives null once the element is invalid.
   */
  public @Nullable T getElement() { return myElement != null && myElement.isValid() ? myElement : null; }

  public @Nullable Icon getIcon() { return myIcon; }

  public @Nullable String getLineMarkerTooltip() {
    T element = getElement();
    return element == null || myTooltipProvider == null ? null : myTooltipProvider.fun(element);
  }

  public @Nullable GutterIconNavigationHandler<T> getNavigationHandler() { return myNavigationHandler; }

  public @NotNull TextRange getTextRange() { return new TextRange(startOffset, endOffset); }

  /** Clicks the marker: runs its navigation handler on its element. */
  public void navigate(@Nullable MouseEvent event) {
    T element = getElement();
    if (myNavigationHandler != null && element != null) myNavigationHandler.navigate(event, element);
  }

  @Override
  public String toString() {
    String tooltip = getLineMarkerTooltip();
    return "[" + startOffset + "," + endOffset + ")" + (tooltip == null ? "" : " " + tooltip);
  }
}
