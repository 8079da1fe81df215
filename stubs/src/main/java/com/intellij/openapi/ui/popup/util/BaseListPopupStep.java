/* Stand-in for the IDE host: a list popup step over a list of values with their icons. */
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BaseListPopupStep<T> extends BaseStep<T> implements ListPopupStep<T> {
  private String title;
  private List<T> values;
  private List<? extends Icon> icons;
  private int defaultOptionIndex = -1;

  @SafeVarargs
  public BaseListPopupStep(@Nullable String title, T @NotNull ... values) { this(title, Arrays.asList(values), Collections.emptyList()); }

  public BaseListPopupStep(@Nullable String title, @NotNull List<? extends T> values) { this(title, values, Collections.emptyList()); }

  public BaseListPopupStep(@Nullable String title, @NotNull List<? extends T> values, @Nullable Icon icon) {
    this(title, values, icon == null ? Collections.emptyList() : Collections.nCopies(values.size(), icon));
  }

  public BaseListPopupStep(@Nullable String title, @NotNull List<? extends T> values, @NotNull List<? extends Icon> icons) { init(title, values, icons); }

  protected BaseListPopupStep() { }

  protected final void init(@Nullable String title, @NotNull List<? extends T> values, @Nullable List<? extends Icon> icons) {
    this.title = title;
    this.values = new ArrayList<>(values);
    this.icons = icons == null ? Collections.emptyList() : icons;
  }

  @Override
  public @Nullable String getTitle() { return title; }

  @Override
  public @NotNull List<T> getValues() { return values; }

  @Override
  public @Nullable PopupStep<?> onChosen(T selectedValue, boolean finalChoice) { return FINAL_CHOICE; }

  @Override
  public @Nullable Icon getIconFor(T value) {
    int index = values.indexOf(value);
    return index >= 0 && index < icons.size() ? icons.get(index) : null;
  }

  @Override
  public @NotNull String getTextFor(T value) { return String.valueOf(value); }

  @Override
  public @Nullable ListSeparator getSeparatorAbove(T value) { return null; }

  @Override
  public boolean isSelectable(T value) { return true; }

  @Override
  public boolean hasSubstep(T selectedValue) { return false; }

  @Override
  public int getDefaultOptionIndex() { return defaultOptionIndex; }

  public void setDefaultOptionIndex(int index) { defaultOptionIndex = index; }
}
