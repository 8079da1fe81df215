/* Stand-in for the IDE host: a component that shows an icon and text fragments with their attributes. It keeps
   the fragments; its text is their concatenation. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JLabel;
import java.util.ArrayList;
import java.util.List;

public class SimpleColoredComponent extends JLabel {
  private final List<String> fragments = new ArrayList<>();
  private final List<SimpleTextAttributes> attributes = new ArrayList<>();
  private final List<Object> tags = new ArrayList<>();

  public final void append(@NotNull String fragment) { append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES); }

  public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) { append(fragment, attributes, false); }

  public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes, boolean isMainText) { append(fragment, attributes, (Object)null); }

  public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes, @Nullable Object tag) {
    fragments.add(fragment);
    this.attributes.add(attributes);
    tags.add(tag);
    super.setText(getCharSequence(false).toString());
  }

  public void clear() {
    fragments.clear();
    attributes.clear();
    tags.clear();
    super.setText("");
    setIcon(null);
  }

  /**
   * Joins all fragments whatever mainOnly says; the IDE can give main-text fragments only, and
   * paints each fragment in its attributes, which here are just stored.
   */
  public @NotNull CharSequence getCharSequence(boolean mainOnly) { return String.join("", fragments); }

  public void setIconTextGap(int gap) { super.setIconTextGap(gap); }

  public void setToolTipText(@Nullable String text) { super.setToolTipText(text); }

  @Override
  public String toString() { return getCharSequence(false).toString(); }

  public void setIcon(@Nullable Icon icon) { super.setIcon(icon); }
}
