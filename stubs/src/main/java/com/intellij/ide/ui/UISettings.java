/* Stand-in for the IDE host: the appearance settings, at their defaults. */
package com.intellij.ide.ui;

import org.jetbrains.annotations.NotNull;

public class UISettings {
  private static final UISettings INSTANCE = new UISettings();
  private boolean openInPreviewTabIfPossible;

  public static @NotNull UISettings getInstance() { return INSTANCE; }

  public boolean getOpenInPreviewTabIfPossible() { return openInPreviewTabIfPossible; }
}
