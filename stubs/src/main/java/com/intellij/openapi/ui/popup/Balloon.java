/* Stand-in for the IDE host: a balloon next to a point. It is not put on the screen; it stays shown until hidden or its fade-out time passes. */
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;

public interface Balloon extends Disposable {
  enum Position { below, above, atLeft, atRight }

  void show(@NotNull RelativePoint target, @NotNull Position preferredPosition);

  void hide();

  void hide(boolean ok);

  boolean isDisposed();

  void addListener(@NotNull JBPopupListener listener);
}
