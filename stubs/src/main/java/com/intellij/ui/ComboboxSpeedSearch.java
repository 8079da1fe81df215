/* Stand-in for the IDE host: speed search over the items of a combo box, by their text. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComboBox;
import java.util.function.Function;

public class ComboboxSpeedSearch extends SpeedSearchBase<JComboBox<?>> {
  private final Function<Object, String> toString;

  @SuppressWarnings("unchecked")
  protected <T> ComboboxSpeedSearch(@NotNull JComboBox<T> comboBox, @Nullable Function<? super T, String> toString) {
    super(comboBox);
    this.toString = toString == null ? String::valueOf : o -> ((Function<Object, String>)(Function<?, String>)toString).apply(o);
  }

  public static <T> @NotNull ComboboxSpeedSearch installOn(@NotNull JComboBox<T> comboBox) { return installSpeedSearch(comboBox, null); }

  public static <T> @NotNull ComboboxSpeedSearch installSpeedSearch(@NotNull JComboBox<T> comboBox, @Nullable Function<? super T, String> toString) {
    ComboboxSpeedSearch search = new ComboboxSpeedSearch(comboBox, toString);
    search.setupListeners();
    return search;
  }

  @Override
  protected @Nullable String getElementText(Object element) { return element == null ? null : toString.apply(element); }
}
