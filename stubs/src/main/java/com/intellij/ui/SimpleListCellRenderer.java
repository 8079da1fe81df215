/* Stand-in for the IDE host: a list cell renderer that sets a label's text and icon per value. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;
import java.util.function.Function;

public abstract class SimpleListCellRenderer<T> extends JLabel implements ListCellRenderer<T> {
  public static <T> @NotNull SimpleListCellRenderer<T> create(@NotNull String nullValue, @NotNull Function<? super T, String> getText) {
    return new SimpleListCellRenderer<>() {
      @Override
      public void customize(@NotNull JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        setText(value == null ? nullValue : getText.apply(value));
      }
    };
  }

  public static <T> @NotNull SimpleListCellRenderer<T> create(@NotNull Customizer<? super T> customizer) {
    return new SimpleListCellRenderer<>() {
      @Override
      public void customize(@NotNull JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        customizer.customize(this, value, index);
      }
    };
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
    // Resets text, icon and tooltip only; the IDE's renderer also takes the list's selection
    // colours and font, which this stub never applies.
    setText(null);
    setIcon(null);
    setToolTipText(null);
    customize(list, value, index, isSelected, cellHasFocus);
    return this;
  }

  public abstract void customize(@NotNull JList<? extends T> list, @Nullable T value, int index, boolean selected, boolean hasFocus);

  @FunctionalInterface
  public interface Customizer<T> {
    void customize(@NotNull JLabel label, T value, int index);
  }
}
