/* Stand-in for the IDE host: how an item is shown in lists and trees: a text, a location and an icon. */
package com.intellij.navigation;

import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public interface ItemPresentation {
  @Nullable String getPresentableText();

  default @Nullable String getLocationString() { return null; }

  default @Nullable Icon getIcon(boolean unused) { return null; }
}
