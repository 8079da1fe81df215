/* Stand-in for the IDE host: the appearance settings, at their defaults. */
package com.intellij.ide.ui;

import org.jetbrains.annotations.NotNull;

public class UISettings {
  private static final UISettings INSTANCE = new UISettings();
  private boolean openInPreviewTabIfPossible;
  private boolean showToolWindowsNumbers = true;
  private boolean presentationMode;

  public static @NotNull UISettings getInstance() { return INSTANCE; }

  public boolean getOpenInPreviewTabIfPossible() { return openInPreviewTabIfPossible; }

  public void setOpenInPreviewTabIfPossible(boolean value) { openInPreviewTabIfPossible = value; }

  public boolean getShowToolWindowsNumbers() { return showToolWindowsNumbers; }

  public void setShowToolWindowsNumbers(boolean value) { showToolWindowsNumbers = value; }

  public boolean getPresentationMode() { return presentationMode; }

  public void setPresentationMode(boolean value) { presentationMode = value; }
}
