/* Stand-in for the IDE host: a popup. It is never put on the screen; showing it marks it shown until it is closed. */
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.awt.event.InputEvent;

/**
 * Declares only part of the host's popup interface; methods such as showInBestPositionFor and
 * setMinimumSize are absent here.
 */
public interface JBPopup extends Disposable {
  void show(@NotNull RelativePoint point);

  void show(@NotNull Component owner);

  void showUnderneathOf(@NotNull Component component);

  void showInFocusCenter();

  void showInScreenCoordinates(@NotNull Component owner, @NotNull Point point);

  boolean isVisible();

  boolean isDisposed();

  @NotNull JComponent getContent();

  void cancel();

  void cancel(@Nullable InputEvent e);

  void closeOk(@Nullable InputEvent e);

  boolean canClose();

  void setSize(@NotNull Dimension size);

  @Nullable Dimension getSize();

  void setLocation(@NotNull Point screenPoint);

  @Nullable Point getLocationOnScreen();

  void setRequestFocus(boolean requestFocus);

  void setDataProvider(@NotNull DataProvider dataProvider);

  void addListener(@NotNull JBPopupListener listener);

  void pack(boolean width, boolean height);

  void setCaption(@NotNull String title);
}
