/* Stand-in for the IDE host: a list cell renderer of PSI elements: the element's text, then its
   container in grey. */
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JList;

public abstract class PsiElementListCellRenderer<T extends PsiElement> extends ColoredListCellRenderer<Object> {
  public abstract String getElementText(T element);

  protected abstract @Nullable String getContainerText(T element, String name);

  @Override
  @SuppressWarnings("unchecked")
  protected void customizeCellRenderer(@NotNull JList<?> list, Object value, int index, boolean selected, boolean hasFocus) {
    if (!(value instanceof PsiElement)) {
      append(String.valueOf(value));
      return;
    }
    T element = (T)value;
    // No icon is set here; the IDE's renderer also shows the element's icon.
    String name = getElementText(element);
    append(name == null ? "" : name);
    String container = getContainerText(element, name);
    if (container != null) append(" " + container, SimpleTextAttributes.GRAYED_ATTRIBUTES);
  }
}
