/* Stand-in for the IDE host: the text a component shows while it is empty; it keeps its fragments. */
package com.intellij.util.ui;

import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class StatusText {
  public static final SimpleTextAttributes DEFAULT_ATTRIBUTES = SimpleTextAttributes.GRAYED_ATTRIBUTES;

  /** One fragment of the text: its text, attributes, and what a click on it does. */
  public record Fragment(@NotNull String text, @NotNull SimpleTextAttributes attributes, @Nullable ActionListener listener, boolean secondary) { }

  private final List<Fragment> fragments = new ArrayList<>();
  private Component owner;

  public StatusText() { }

  public StatusText(@Nullable Component owner) { this.owner = owner; }

  /**
   * Always true here, whereas the real StatusText leaves this check to its subclasses.
   */
  protected boolean isStatusVisible() { return true; }

  public @NotNull String getText() {
    StringBuilder builder = new StringBuilder();
    for (Fragment fragment : fragments) if (!fragment.secondary()) builder.append(fragment.text());
    return builder.toString();
  }

  /** Replaces the text (void, so that Kotlin callers can write `emptyText.text = ...`). */
  public void setText(String text) { setText(text, DEFAULT_ATTRIBUTES); }

  public @NotNull StatusText setText(@Nullable String text, @NotNull SimpleTextAttributes attrs) {
    clear();
    if (text != null) appendText(text, attrs);
    return this;
  }

  public @NotNull StatusText clear() {
    fragments.clear();
    if (owner != null) owner.repaint();
    return this;
  }

  public @NotNull StatusText appendText(@NotNull String text) { return appendText(text, DEFAULT_ATTRIBUTES); }

  public @NotNull StatusText appendText(@NotNull String text, @NotNull SimpleTextAttributes attrs) { return appendText(text, attrs, null); }

  public @NotNull StatusText appendText(@NotNull String text, @NotNull SimpleTextAttributes attrs, @Nullable ActionListener listener) {
    fragments.add(new Fragment(text, attrs, listener, false));
    return this;
  }

  public @NotNull StatusText appendText(boolean isPrimaryColumn, int row, @NotNull String text, @NotNull SimpleTextAttributes attrs, @Nullable ActionListener listener) {
    fragments.add(new Fragment(text, attrs, listener, !isPrimaryColumn || row > 0));
    return this;
  }

  /**
   * Appends to the same line with no separator, whereas the real appendLine starts a new line of
   * status text.
   */
  public @NotNull StatusText appendLine(@NotNull String text) { return appendText(text); }

  public @NotNull StatusText appendLine(@NotNull String text, @NotNull SimpleTextAttributes attrs, @Nullable ActionListener listener) {
    return appendText(text, attrs, listener);
  }

  public @NotNull StatusText appendSecondaryText(@NotNull String text, @NotNull SimpleTextAttributes attrs, @Nullable ActionListener listener) {
    fragments.add(new Fragment(text, attrs, listener, true));
    return this;
  }

  @Override
  public String toString() { return getText(); }
}
